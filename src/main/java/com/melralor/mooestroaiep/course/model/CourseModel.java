/*
 * Keeps, per user id, a cached course list with its last-update time and a refresh flag, and saves
 * the whole model to a private app file by Java serialization. getInstance builds the one shared
 * instance, whose constructor reads the file back and adopts the stored per-user map. Every
 * per-user getter and setter first calls checkIfKeyExists, so reading an unknown id adds a default
 * entry that a later persistData also saves. getCourseGroupedList sorts courses by active period
 * and inserts cloned header rows, one per grouping level, wherever a grouped value changes.
 */
package com.melralor.mooestroaiep.course.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.course.CourseConstants;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CourseModel implements Serializable
{
	/**
	 * Kept fixed so files written earlier still deserialize; changing it makes loadData fail on an
	 * existing file and start with an empty map.
	 */
	private static final long serialVersionUID = 9145581238127206465L;
	private static String TAG = CourseModel.class.getSimpleName();
	/**
	 * Volatile, so a thread that sees the reference in getInstance also sees the fully constructed
	 * model.
	 */
	private static volatile CourseModel sCourseListModel;
	private static String FILENAME = "CourseModel.fwd";

	/**
	 * Maps a user id to an entry map with the keys courseList, lastUpdate and isRefresh;
	 * persistData serializes it, so every value put here must be serializable.
	 */
	private HashMap<String, HashMap<String, Object>> courseList = new HashMap<String, HashMap<String, Object>>();

	private CourseModel()
	{
		// Field initializers run before this, so courseList is already an empty map if loadData
		// finds no file or fails.
		loadData();
	}

	/**
	 * Constants.CONTEXT must be set before the first call, since construction opens the file
	 * through it and only IO and class-not-found errors are caught.
	 */
	public static CourseModel getInstance()
	{
		if (sCourseListModel == null)
		{
			synchronized (CourseModel.class)
			{
				if (sCourseListModel == null)
				{
					sCourseListModel = new CourseModel();
				}
			}
		}
		return sCourseListModel;
	}

	/**
	 * Deserializing a CourseModel does not run its constructor, so reading the file does not
	 * recurse into loadData. The read object is only used to borrow its map: after the constructor
	 * returns, getInstance replaces sCourseListModel with the new instance, which now shares that
	 * map. On a first run the missing file raises FileNotFoundException, an IOException, and the
	 * model starts empty.
	 */
	private void loadData()
	{
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try
		{
			fis = Constants.CONTEXT.openFileInput(FILENAME);

			in = new ObjectInputStream(fis);
			sCourseListModel = (CourseModel) in.readObject();
			in.close();
			fis.close();
			courseList = sCourseListModel.courseList;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(in);
			closeQuietly(fis);
		}
	}

	/**
	 * Ignores null so finally blocks can pass streams that were never opened; close failures are
	 * printed, not thrown.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes sCourseListModel, the shared instance, over the previous file contents; if the file
	 * cannot be opened the error is only logged.
	 */
	public void persistData()
	{
		FileOutputStream fos;

		try
		{
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream out = null;
			try
			{
				out = new ObjectOutputStream(fos);
				out.writeObject(sCourseListModel);
				out.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}
			finally
			{
				closeQuietly(out);
				closeQuietly(fos);
			}
		}
		catch (FileNotFoundException e1)
		{
			Log.e(TAG, "Error while writing the file ");
			e1.printStackTrace();

		}

	}

	/**
	 * Opening with MODE_PRIVATE replaces the file and no model object is written to it, so the
	 * next loadData reads no CourseModel and starts empty. The in-memory map is cleared only after
	 * the file opened; on any failure it is kept and the error only logged.
	 */
	public void removeModel()
	{
		FileOutputStream fos = null;
		ObjectOutputStream out = null;

		try
		{
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.reset();
			courseList.clear();

		}
		catch (Exception e1)
		{
			Log.e(TAG, "Error trying delete file ");
		}
		finally
		{
			closeQuietly(out);
			closeQuietly(fos);
		}

	}

	/**
	 * Replaces any entry for uId, stamps lastUpdate with the current time and resets isRefresh to
	 * false; a null list is stored as null and read back as empty.
	 */
	public void setCourseList(String uId, List<CourseVO> courseList)
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (courseList == null)
		{
			hashMap.put("courseList", null);
		}
		else
		{
			hashMap.put("courseList", courseList);
		}
		hashMap.put("lastUpdate", new Date());
		hashMap.put("isRefresh", false);

		this.courseList.put(uId, hashMap);

	}

	/**
	 * Returns the stored list itself, not a copy, so callers that change or sort it change the
	 * cached data; an absent list gives a new empty list that is not stored.
	 */
	public List<CourseVO> getCourseList(String uid)
	{
		checkIfKeyExists(uid);
		List<CourseVO> courseList = (List<CourseVO>) this.courseList.get(uid).get("courseList");
		if (courseList == null)
		{
			return new ArrayList<CourseVO>();
		}
		else
		{
			return courseList;
		}
	}

	/**
	 * Sorts in place by activePeriodId, so every course needs a non-null one. Each name in
	 * CourseConstants.METHOD_TO_GROUP is called as a getter, and a clone whose level is that
	 * name's index is added as a header whenever that value or an earlier one changes from the
	 * previous course. Example with names A and B and courses c1 (x,p), c2 (x,q), c3 (y,q): c1
	 * header 0, c1 header 1, c1, c2 header 1, c2, c3 header 0, c3 header 1, c3.
	 */
	public List<CourseVO> getCourseGroupedList(String uid, List<CourseVO> coursesList, String sortActivePeriods)
	{

		List<CourseVO> wrapperList;

		if (coursesList == null)
		{
			wrapperList = getCourseList(uid);
		}
		else
			wrapperList = coursesList;

		Collections.sort(wrapperList, new Comparator<CourseVO>()
		{
			public int compare(CourseVO coursevo1, CourseVO coursevo2)
			{

				return coursevo1.getActivePeriodId().compareTo(coursevo2.getActivePeriodId());
			}
		});

		List<CourseVO> finalList = new ArrayList<CourseVO>();
		if (wrapperList.size() == 0 || wrapperList.isEmpty())
		{

			return new ArrayList<CourseVO>();
		}
		else
		{
			// Holds the last seen value for each grouping level, indexed like METHOD_TO_GROUP.
			ArrayList<String> groupedByArray = new ArrayList<String>();
			int level = 0;
			// One header entry per grouping level, taken from the first course
			for (String groupName : CourseConstants.METHOD_TO_GROUP)
			{
				// The break stops after the first course, so the initial headers all come from the
				// first course in sorted order.
				for (CourseVO coursevo : wrapperList)
				{
					groupedByArray.add(getMethodResult(coursevo, groupName));
					CourseVO cloneCourseVO = null;
					try
					{
						// CourseVO is Cloneable, so this gives a shallow copy; the original course
						// keeps its own level.
						cloneCourseVO = (CourseVO) coursevo.clone();
						cloneCourseVO.setLevel(level);
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
					}
					finalList.add(cloneCourseVO);
					level++;
					break;
				}
			}
			for (CourseVO courseVO : wrapperList)
			{
				for (int i = 0; i < CourseConstants.METHOD_TO_GROUP.length; i++)
				{
					String result = getMethodResult(courseVO, CourseConstants.METHOD_TO_GROUP[i]);
					String compareToResult = groupedByArray.get(i);
					// Remembered values must be non-null, or equals throws. Once level i differs,
					// headers for i and every deeper level are added and their remembered values
					// updated, so the later passes of this loop find no difference and add no
					// duplicates.
					if (!compareToResult.equals(result))
					{
						for (int j = i; j < CourseConstants.METHOD_TO_GROUP.length; j++)
						{
							CourseVO cloneCourseVO = null;
							try
							{

								cloneCourseVO = (CourseVO) courseVO.clone();
								cloneCourseVO.setLevel(j);
							}
							catch (CloneNotSupportedException e)
							{
								e.printStackTrace();
							}

							finalList.add(cloneCourseVO);
							groupedByArray.set(j, getMethodResult(courseVO, CourseConstants.METHOD_TO_GROUP[j]));

						}

					}

				}
				// The course itself follows its headers, with its level unchanged.
				finalList.add(courseVO);

			}

		}

		return finalList;

	}

	/**
	 * Finds a public no-argument method by name and calls it; a missing, inaccessible or throwing
	 * method gives null. The result is cast to String, so a getter returning another type throws
	 * ClassCastException, which is not caught.
	 */
	private String getMethodResult(CourseVO coursevo, String methodName)
	{
		String result = null;
		Class<?> clazz = coursevo.getClass();
		Method method;
		try
		{
			method = clazz.getMethod(methodName);
			try
			{
				result = (String) method.invoke(coursevo);

			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Same lookup as getCourseList, but reports 0 for a missing list instead of allocating one.
	 */
	public int getSizeList(String uid)
	{
		checkIfKeyExists(uid);
		List<CourseVO> courseList = (List<CourseVO>) this.courseList.get(uid).get("courseList");

		if (courseList != null)
		{
			return courseList.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * An id never set before reads as the epoch, Date(0), from the default entry, so it compares
	 * earlier than any real update time.
	 */
	public Date getLastUpdate(String uid)
	{
		checkIfKeyExists(uid);
		return (Date) this.courseList.get(uid).get("lastUpdate");
	}

	public void setLastUpdate(String uid)
	{
		checkIfKeyExists(uid);
		this.courseList.get(uid).put("lastUpdate", new Date());
	}

	public void setLastUpdate(String uid, Date lastUpdate)
	{
		checkIfKeyExists(uid);
		this.courseList.get(uid).put("lastUpdate", lastUpdate);
	}

	/**
	 * Lazily creates a default entry: epoch lastUpdate, null list, isRefresh false. Every accessor
	 * relies on this so its following get(uid) is never null.
	 */
	private void checkIfKeyExists(String uid)
	{
		if (!courseList.containsKey(uid))
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("lastUpdate", new Date(0));
			hashMap.put("courseList", null);
			hashMap.put("isRefresh", false);
			this.courseList.put(uid, hashMap);

		}
	}

	/**
	 * A null isRefresh is stored as given and would make getLastRefresh throw when unboxing.
	 */
	public void setLastRefresh(String uid, Boolean isRefresh)
	{
		checkIfKeyExists(uid);
		this.courseList.get(uid).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String uid)
	{
		checkIfKeyExists(uid);
		return (Boolean) this.courseList.get(uid).get("isRefresh");
	}

}
