/*
 * Serializable, cloneable record for one course as stored by CourseModel, which sorts it by
 * activePeriodId, reads its getters by reflection and adds level-tagged clones as group headers.
 * courseIdBB has no setter and is only derived from the JSON text passed to setCourseData.
 */
package com.melralor.mooestroaiep.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseVO implements Serializable, Cloneable
{
	private static final long serialVersionUID = 8657778619781346328L;
	private String courseIdBB;
	private String courseIdLMS;
	private String typeId;
	private String type;
	private String courseCodeDisplay;
	private String courseName;
	private String courseShortName;
	private ArrayList<HashMap<String, String>> professorList;
	private Boolean showPresentialIcons;
	private String courseData;
	/**
	 * Grouping depth set by CourseModel on header clones; stays 0 on a course unless set.
	 */
	private int level;
	/**
	 * Sort key in CourseModel.getCourseGroupedList, where it must be non-null.
	 */
	private String activePeriodId;
	private String courseNC;

	public String getCourseNC()
	{
		return courseNC;
	}

	public void setCourseNC(String courseNC)
	{
		this.courseNC = courseNC;
	}

	public String getTypeId()
	{
		return typeId;
	}

	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getCourseIdLMS()
	{
		return courseIdLMS;
	}

	public void setCourseIdLMS(String courseIdLMS)
	{
		this.courseIdLMS = courseIdLMS;
	}

	public String getCourseCodeDisplay()
	{
		return courseCodeDisplay;
	}

	public void setCourseCodeDisplay(String courseCodeDisplay)
	{
		this.courseCodeDisplay = courseCodeDisplay;
	}

	public String getCourseName()
	{
		return courseName;
	}

	public void setCourseName(String courseName)
	{
		this.courseName = courseName;
	}

	public String getCourseShortName()
	{
		return courseShortName;
	}

	public void setCourseShortName(String courseShortName)
	{
		this.courseShortName = courseShortName;
	}

	/**
	 * Unboxes the Boolean field, so calling this before setShowPresentialIcons, or after setting
	 * null, throws.
	 */
	public boolean getShowPresentialIcons()
	{
		return showPresentialIcons;
	}

	public void setShowPresentialIcons(Boolean showPresentialIcons)
	{
		this.showPresentialIcons = showPresentialIcons;
	}

	public ArrayList<HashMap<String, String>> getProfessorList()
	{
		return professorList;
	}

	public void setProfessorList(ArrayList<HashMap<String, String>> professorList)
	{
		this.professorList = professorList;
	}

	/**
	 * Parses the stored text on every call, so edits to the returned object are not kept; invalid
	 * JSON gives an empty object.
	 */
	public JSONObject getCourseData()
	{
		try
		{
			return new JSONObject(courseData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return new JSONObject();

		}
	}

	/**
	 * The raw text is stored even when it is not valid JSON or lacks courseIdBB; in those cases
	 * courseIdBB keeps its previous value.
	 */
	public void setCourseData(String courseData)
	{
		this.courseData = courseData;
		try
		{
			this.courseIdBB = new JSONObject(this.courseData).getString("courseIdBB");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getActivePeriodId()
	{
		return activePeriodId;
	}

	public void setActivePeriodId(String activePeriodId)
	{
		this.activePeriodId = activePeriodId;
	}

	/**
	 * Shallow copy from Object.clone, so clones share professorList with the original. It is
	 * protected, which CourseModel can still call from the same package.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String getCourseIdBB()
	{
		return courseIdBB;
	}

}
