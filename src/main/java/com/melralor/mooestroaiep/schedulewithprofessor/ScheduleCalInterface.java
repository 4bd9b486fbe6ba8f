/*
 * Declares a single callback, setUpdate, that takes no arguments and returns nothing.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

public interface ScheduleCalInterface {

    void setUpdate();

}
