/*
 * Caches agenda lists in memory, grouped by a string key, in one shared instance that is
 * serialized whole to a private app file. The constructor reads that file back, getInstance hands
 * out the single instance, and persistData writes it out again, so changes made through the
 * setters last only once persistData is called. Each key maps to a small map holding past, today
 * and future lists, a last-update time and a refresh flag. Readers go through checkIfKeyExists,
 * which fills in a blank entry the first time a key is asked for.
 */
package com.melralor.mooestroaiep.agenda.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.agenda.AgendaConstants;
import com.melralor.mooestroaiep.app.Constants;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AgendaModel implements Serializable
{
	private static final long	serialVersionUID		= -4047278198824068072L;

	private static String			TAG						= AgendaModel.class.getSimpleName();
	private static String			FILENAME				= "AgendaModel.fwd";
	/**
	 * loadData briefly points this at the copy read from disk. getInstance then reassigns it to
	 * the instance being built, which has already taken that copy's map.
	 */
	private static AgendaModel	sAgendaModel			= null;

	/**
	 * Each entry uses the names agendaPast, agendaToday, agendaFuture, lastUpdate and isRefresh,
	 * shared by the setter, the getters and checkIfKeyExists.
	 */
	private HashMap<String, HashMap<String, Object>>	agendaList;

	private AgendaModel()
	{
		agendaList = new HashMap<String, HashMap<String, Object>>();
		loadData();
	}

	public static AgendaModel getInstance()
	{
		if (sAgendaModel == null)
		{
			synchronized (AgendaModel.class)
			{
				sAgendaModel = new AgendaModel();
			}
		}
		return sAgendaModel;
	}

	@SuppressWarnings("unchecked")
	private void loadData()
	{
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try
		{
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ois = new ObjectInputStream(fis);
			// The stored object is a whole AgendaModel; only its map is kept, copied into this
			// instance below.
			sAgendaModel = (AgendaModel) ois.readObject();
			ois.close();
			fis.close();
			agendaList = sAgendaModel.agendaList;
		}
		catch (IOException ioe)
		{
			// A missing file on first run also lands here, leaving the empty map the constructor
			// set.
			Log.e(TAG, "Error while reading the file ");
			ioe.printStackTrace();
		}
		catch (ClassNotFoundException cnfe)
		{
			Log.e(TAG, "Error while deserializing");
			cnfe.printStackTrace();
		}
		finally
		{
			closeQuietly(ois);
			closeQuietly(fis);
		}
	}

	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error while closing the file ");
		}
	}

	public void persistData()
	{
		try
		{
			FileOutputStream fos;
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = null;
			try
			{
				oos = new ObjectOutputStream(fos);
				// Writes the shared instance, so this saves the data that getInstance callers see.
				oos.writeObject(sAgendaModel);
				oos.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}
			finally
			{
				closeQuietly(oos);
				closeQuietly(fos);
			}
		}
		catch (FileNotFoundException e1)
		{
			Log.e(TAG, "Error while writing the file ");
			e1.printStackTrace();
		}
	}

	public void removeModel()
	{
		FileOutputStream fos = null;
		try
		{
			// Opening in MODE_PRIVATE truncates the file, so the saved agenda is discarded; the
			// map is cleared only if this open succeeds.
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			(new ObjectOutputStream(fos)).reset();
			agendaList.clear();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error trying delete file ");
		}
		finally
		{
			closeQuietly(fos);
		}
	}

	public void setAgendaList(String key, List<AgendaVO> agendaPast, List<AgendaVO> agendaToday, List<AgendaVO> agendaFuture)
	{
		HashMap<String, Object> agendaTypes = new HashMap<String, Object>();
		agendaTypes.put("agendaPast", agendaPast);
		agendaTypes.put("agendaToday", agendaToday);
		agendaTypes.put("agendaFuture", agendaFuture);
		// A fresh fetch stamps the current time and resets the refresh flag.
		agendaTypes.put("lastUpdate", new Date());
		agendaTypes.put("isRefresh", false);

		agendaList.put(key, agendaTypes);
	}

	@SuppressWarnings("unchecked")
	public List<AgendaVO> getAgendaList(String key, AgendaConstants.TYPE_LIST type)
	{
		checkIfKeyExists(key);
		List<AgendaVO> agendaTypes = null;

		switch (type)
		{
			case PAST:
				agendaTypes = (List<AgendaVO>) agendaList.get(key).get("agendaPast");
				break;
			case TODAY:
				agendaTypes = (List<AgendaVO>) agendaList.get(key).get("agendaToday");
				break;
			case FUTURE:
				agendaTypes = (List<AgendaVO>) agendaList.get(key).get("agendaFuture");
				break;
			default:
				agendaTypes = null;
				break;
		}

		// Placeholder entries hold null lists, so a key never filled by setAgendaList yields a new
		// empty list, which is not stored back.
		if (agendaTypes != null)
			return agendaTypes;
		else
			return new ArrayList<AgendaVO>();
	}

	public Date getLastUpdate(String key)
	{
		checkIfKeyExists(key);
		return (Date) agendaList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key)
	{
		checkIfKeyExists(key);
		agendaList.get(key).put("lastUpdate", new Date());
	}

	/**
	 * Unlike the other accessors this does not create the entry, so the key must already have one.
	 */
	public void setLastRefresh(String key, Boolean data)
	{
		agendaList.get(key).put("isRefresh", data);
	}

	public boolean getLastRefresh(String key)
	{
		checkIfKeyExists(key);
		return (Boolean) agendaList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key)
	{
		if (!agendaList.containsKey(key))
		{
			HashMap<String, Object> agendaTypes = new HashMap<String, Object>();
			// Date(0) is the epoch, so a key that was never fetched reads as older than any real
			// update.
			agendaTypes.put("lastUpdate", new Date(0));
			agendaTypes.put("agendaPast", null);
			agendaTypes.put("agendaToday", null);
			agendaTypes.put("agendaFuture", null);
			agendaTypes.put("isRefresh", false);

			agendaList.put(key, agendaTypes);
		}
	}
}
