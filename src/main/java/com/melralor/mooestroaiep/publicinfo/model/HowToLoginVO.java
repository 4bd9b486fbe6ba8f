/*
 * A plain holder that pairs an information string with two schedule objects, with bare getters and
 * setters that do no checks.
 */
package com.melralor.mooestroaiep.publicinfo.model;

import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleMiAgendaVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;

public class HowToLoginVO
{
	/**
	 * Starts as an empty string, so getInformation returns non-null until a setter call replaces
	 * it, possibly with null.
	 */
	private String information = "";
	/**
	 * Both schedule references start as null and stay null until their setters are called.
	 */
	private ScheduleMiAgendaVO scheduleMiAgendaVO;
	private ScheduleSelectedVO scheduleSelectedVO;

	public String getInformation()
	{
		return information;
	}
	public void setInformation(String information)
	{
		this.information = information;
	}
	public ScheduleMiAgendaVO getScheduleMiAgendaVO() {
		return scheduleMiAgendaVO;
	}
	public void setScheduleMiAgendaVO(ScheduleMiAgendaVO scheduleMiAgendaVO) {
		this.scheduleMiAgendaVO = scheduleMiAgendaVO;
	}
	public ScheduleSelectedVO getScheduleSelectedVO() {
		return scheduleSelectedVO;
	}
	public void setScheduleSelectedVO(ScheduleSelectedVO scheduleSelectedVO) {
		this.scheduleSelectedVO = scheduleSelectedVO;
	}
}
