/*
 * A serializable holder for one observation-room entry: category, date, hour, building, room and
 * comment text. Every value is a String set through a setter after construction, with no checks.
 */
package com.melralor.mooestroaiep.observationroom.model;

import java.io.Serializable;

public class ObservationRoomVO implements Serializable {

    /**
     * Serialized entries stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 588302077798025900L;

    private String category;
    private String hour;
    private String building;
    private String date;
    private String room;
    private String comentario;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
