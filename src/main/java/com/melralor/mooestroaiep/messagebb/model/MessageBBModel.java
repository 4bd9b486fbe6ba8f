package com.melralor.mooestroaiep.messagebb.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;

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

public class MessageBBModel implements Serializable {

	private static final long serialVersionUID = -72552675739979952L;
	private static MessageBBModel sMessageBBModel;

	private static String TAG = MessageBBModel.class.getSimpleName();

	private static String FILENAME = "MessageBBModel.fwd";
	private static String FILENAME_USER = "MessageBBModelByUser.fwd";

	private HashMap<String, HashMap<String, Object>> messageBBList = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, HashMap<String, Object>> messageBBListByUser = new HashMap<String, HashMap<String, Object>>();

	private MessageBBModel() {
		this.loadData();
	}

	public static MessageBBModel getInstance() {
		if (sMessageBBModel == null) {
			synchronized (MessageBBModel.class) {
				sMessageBBModel = new MessageBBModel();
			}
		}
		return sMessageBBModel;
	}

	@SuppressWarnings({ "unchecked", "resource" })
	private void loadData() {

		messageBBList = new HashMap<String, HashMap<String, Object>>();
		messageBBListByUser = new HashMap<String, HashMap<String, Object>>();

		FileInputStream inputStream = null;
		try {

			inputStream = Constants.CONTEXT.openFileInput(
					FILENAME);
			ObjectInputStream ois = new ObjectInputStream(inputStream);
			messageBBList = (HashMap<String, HashMap<String, Object>>) ois
					.readObject();
			ois.close();
			inputStream.close();
			
			inputStream = Constants.CONTEXT.openFileInput(FILENAME_USER);
			ois = new ObjectInputStream(inputStream);
			messageBBListByUser = (HashMap<String, HashMap<String, Object>>) ois
					.readObject();
			ois.close();
			inputStream.close();

		} catch (IOException ioEx) {

			Log.e(TAG, "Error while reading the file ");
			ioEx.printStackTrace();

		} catch (ClassNotFoundException ceEx) {

			Log.e(TAG, "Error while deserializing");
			ceEx.printStackTrace();
		} finally {
			if (inputStream != null) {
				try { inputStream.close(); } catch (IOException e) { }
			}
		}
	}

	public void persistData() {

		FileOutputStream outputStream = null;
		FileOutputStream outputStreamUser = null;
		try {

			outputStream = Constants.CONTEXT
					.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			
			outputStreamUser = Constants.CONTEXT
					.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
			try {

				ObjectOutputStream objectOut = new ObjectOutputStream(outputStream);
				objectOut.writeObject(MessageBBModel.sMessageBBModel.messageBBList);
				objectOut.close();

				ObjectOutputStream objectOutUser = new ObjectOutputStream(outputStreamUser);
				objectOutUser.writeObject(MessageBBModel.sMessageBBModel.messageBBListByUser);
				objectOutUser.close();
				
			} catch (IOException ioEx) {

				Log.e(TAG, "Error while writing the file ");
				ioEx.printStackTrace();
			}
		} catch (FileNotFoundException e) {

			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try { outputStream.close(); } catch (IOException e) { }
			}
			if (outputStreamUser != null) {
				try { outputStreamUser.close(); } catch (IOException e) { }
			}
		}
	}

	public void removeModel() {

		FileOutputStream outputStream = null;
		try{

			outputStream = Constants.CONTEXT.openFileOutput(
					FILENAME, Context.MODE_PRIVATE);
			
			ObjectOutputStream objectOut = new ObjectOutputStream(outputStream);
			objectOut.reset();
			messageBBList.clear();
			outputStream.close();
			
			outputStream = Constants.CONTEXT.openFileOutput(
					FILENAME_USER, Context.MODE_PRIVATE);
			
			objectOut = new ObjectOutputStream(outputStream);
			objectOut.reset();
			messageBBListByUser.clear();			
			
		} catch(Exception ex) {
			
			Log.e(TAG, "Error trying delete file ");
		} finally {
			if (outputStream != null) {
				try { outputStream.close(); } catch (IOException e) { }
			}
		}
	}

	public void setMessageList(String key, List<MessageBBVO> msgBBList) {

		HashMap<String, Object> msgBbHm = new HashMap<String, Object>();

		msgBbHm.put("messageBBList", null);
		if (msgBBList != null)
			msgBbHm.put("messageBBList", msgBBList);
		msgBbHm.put("isRefresh", false);
		msgBbHm.put("lastUpdate", new Date());

		messageBBList.put(key, msgBbHm);
	}

	public void setMessageListByUser(String key, List<MessageBBDetailVO> msgBBList) {

		checkIfKeyExistsByUser(key);

		HashMap<String, Object> msgBbHm = new HashMap<String, Object>();

		msgBbHm.put("messageBBListByUser", null);
		if (msgBBList != null)
			msgBbHm.put("messageBBListByUser", msgBBList);

		msgBbHm.put("isRefresh", false);
		msgBbHm.put("lastUpdate", new Date());
		messageBBListByUser.put(key, msgBbHm);
	}
	
	@SuppressWarnings("unchecked")
	public List<MessageBBVO> getMessageList(String key) {

		checkIfKeyExists(key);

		List<MessageBBVO> msgBBList = (List<MessageBBVO>) messageBBList.get(
				key).get("messageBBList");

		if (msgBBList != null)
			return msgBBList;
		else
			return new ArrayList<MessageBBVO>();
	}

	@SuppressWarnings("unchecked")
	public int getTotalUnreadMessages(String key) {

		int cont = 0;

		checkIfKeyExists(key);

		List<MessageBBVO> msgBBList = (List<MessageBBVO>) messageBBList.get(
				key).get("messageBBList");

		for (MessageBBVO msgBBVO : msgBBList) {
			if (msgBBVO.getHasBeenRead().equalsIgnoreCase("false"))
				cont++;
		}

		return cont;
	}

	@SuppressWarnings("unchecked")
	public List<MessageBBDetailVO> getMessageListByUser(String key) {

		checkIfKeyExistsByUser(key);

		List<MessageBBDetailVO> msgBBListByUser = (List<MessageBBDetailVO>) messageBBListByUser
				.get(key).get("messageBBListByUser");

		if (msgBBListByUser != null)
			return msgBBListByUser;
		else
			return new ArrayList<MessageBBDetailVO>();
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) messageBBList.get(key).get("lastUpdate");
	}

	public Date getLastUpdateByUser(String key) {
		checkIfKeyExistsByUser(key);
		return (Date) messageBBListByUser.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		messageBBList.get(key).put("lastUpdate", new Date());
	}

	public void setLastUpdateByUser(String key) {
		checkIfKeyExistsByUser(key);
		messageBBListByUser.get(key).put("lastUpdate", new Date());
	}

	private void checkIfKeyExists(String key) {

		if (!messageBBList.containsKey(key)) {

			HashMap<String, Object> msgBBHM = new HashMap<String, Object>();
			msgBBHM.put("lastUpdate", new Date(0));
			msgBBHM.put("messageBBList", new ArrayList<MessageBBVO>());
			msgBBHM.put("isRefresh", false);
			messageBBList.put(key, msgBBHM);
		}
	}

	private void checkIfKeyExistsByUser(String key) {

		if (!messageBBListByUser.containsKey(key)) {

			HashMap<String, Object> msgBBHM = new HashMap<String, Object>();
			msgBBHM.put("lastUpdate", new Date(0));
			msgBBHM.put("messageBBListByUser", null);
			msgBBHM.put("isRefresh", false);
			messageBBListByUser.put(key, msgBBHM);
		}
	}
	
	public void setLastRefresh(String key, Boolean isRefresh) {
		
		checkIfKeyExists(key);
		messageBBList.get(key).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String key) {
		
		checkIfKeyExists(key);
		return (boolean) messageBBList.get(key).get("isRefresh");
	}
	
	public void setLastRefreshByUser(String key, Boolean isRefresh) {
		
		checkIfKeyExistsByUser(key);
		messageBBListByUser.get(key).put("isRefresh", isRefresh);
	}

	public boolean getLastRefreshByUser(String key) {
		
		checkIfKeyExistsByUser(key);
		return (boolean) messageBBListByUser.get(key).get("isRefresh");
	}
}
