/*
 * Caches Office 365 webservice results in memory as one shared instance: a map from caller-chosen
 * string keys to entry maps, each holding a list, its last-update date, a refresh flag and, for
 * contacts and emails, an extra map. Setters build a fresh entry map for a key, while getters fall
 * back to an empty list, the epoch date or false when the key or field is missing. Item methods
 * find an email or attachment by id inside a stored list and change that object in place, so the
 * cache sees the change. The instance is serialized to a private app file by persistData and read
 * back when getInstance first builds it, so Constants.CONTEXT must be set before the first call.
 */
package com.melralor.mooestroaiep.office365.model;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.office365.Office365Constants;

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

/**
 * Singleton class for holding the data from the Office Webservice
 */

public class Office365Model implements Serializable {


    /**
     * Outer key is the caller's entry key; each inner map uses LIST, LAST_UPDATE, IS_REFRESH and
     * EXTRA. Stored lists are handed out by reference, so a caller that changes a returned list
     * changes the cache.
     */
    private HashMap<String, HashMap<String, Object>> office365Model;
    /**
     * Shared instance; loadData points it at the deserialized object for a moment, and getInstance
     * then overwrites it with the newly built one.
     */
    private static Office365Model sOffice365Model = null;
    /**
     * A fixed serial id lets a file written earlier still deserialize after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 5637846967453230043L;

    private static final String LIST = "list";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String IS_REFRESH = "isRefresh";
    private static final String EXTRA = "extra";


    private static String TAG = Office365Model.class.getSimpleName();
    /**
     * Name of the private app file that persistData writes and loadData reads.
     */
    private static String FILENAME = "Office365Model.fwd";

    /**
     * Constructor - Do not allow to instantiate from outside
     */
    private Office365Model() {
        // The map must exist before loadData, so that a failed read leaves an empty cache instead
        // of a null field.
        office365Model = new HashMap<>();
        loadData();
    }

    /**
     * Method to create a singleton object and/or getting it
     */
    public static Office365Model getInstance() {

        // The first call builds the instance, which loads any persisted data; later calls return
        // that same object.
        if (sOffice365Model == null) {
            synchronized (Office365Model.class) {
                // Assigned after the constructor returns, replacing the object loadData put here
                // with this one, which by then holds the loaded map.
                sOffice365Model = new Office365Model();
            }
        }
        return sOffice365Model;
    }

    private void loadData() {
        // A missing file, as on first run, throws FileNotFoundException, an IOException, which is
        // only logged; the constructor's empty map then stays.
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            sOffice365Model = (Office365Model) is.readObject();

            // Adopts the persisted map, so the instance under construction carries every stored
            // entry.
            office365Model = sOffice365Model.office365Model;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole shared instance, with every entry and its lists, replacing the file's
     * contents. A value that is not Serializable makes writeObject throw an IOException, which is
     * only logged.
     */
    public void persistData() {
        FileOutputStream fos = null;
        try {
            Context context = Constants.CONTEXT;
            fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // The outer stream is passed into this try-with-resources so that it is closed
            // together with the object stream.
            try (FileOutputStream out = fos;
                 ObjectOutputStream os = new ObjectOutputStream(out)) {
                os.writeObject(sOffice365Model);
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }


    public void removeModel() {
        // Opening with MODE_PRIVATE truncates the persisted file, then the in-memory map is
        // cleared; any exception is only logged, without a stack trace.
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            office365Model.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }


    /**
     * Method to set a list of folders in the model
     */
    public void setFolderList(String key, List<FolderVO> folderList) {
        // Replaces any earlier entry under this key and clears the refresh flag.
        HashMap<String, Object> folderListMap = new HashMap<>();
        folderListMap.put(LIST, folderList);
        folderListMap.put(LAST_UPDATE, new Date());
        folderListMap.put(IS_REFRESH, false);
        this.office365Model.put(key, folderListMap);
    }


    /**
     * Method to get the list of folders
     */
    public List<FolderVO> getFolderList(String key) {
        List<FolderVO> folderListVO;
        HashMap<String, Object> folderListMap = getEntryMap(key);
        // Returns the stored list itself; a missing key yields a new empty list that is not
        // stored.
        if (folderListMap.containsKey("list")) {
            folderListVO = (List<FolderVO>) folderListMap.get("list");
        } else {
            folderListVO = new ArrayList<>();
        }
        return folderListVO;
    }


    /**
     * Method for getting the amount of unread emails across all folders of an entry
     */
    public int getMessagesUnread(String key) {
        HashMap<String, Object> folderListMap = getEntryMap(key);
        // Sums unread counts over the entry's folders; for example, folders with 3, 0 and 5 unread
        // give 8, and a missing key gives 0.
        int messageUnred = 0;
        if(folderListMap.containsKey(LIST)){
            List<FolderVO> folderList = (List<FolderVO>) folderListMap.get("list");
            for(FolderVO folderVO: folderList){
                messageUnred += folderVO.getUnreadItemCount();
            }
        }
        return messageUnred;
    }


    /**
     * Method for updating the unread count of a folder
     */
    public void markUnreadInFolder(String key, String idFolder, boolean isMarkedRead) {
        // Changes only the first folder whose id matches, by one: down when the message was marked
        // read, up otherwise. An unknown key or id changes nothing.
        HashMap<String, Object> folderListMap = getEntryMap(key);
        if(folderListMap.containsKey(LIST)){
            List<FolderVO> folderList = (List<FolderVO>) folderListMap.get("list");
            for(FolderVO folderVO: folderList){
                if(folderVO.getId().equals(idFolder)){
                    if(isMarkedRead){
                        folderVO.setUnreadItemCount(folderVO.getUnreadItemCount() - 1);
                    }else{
                        folderVO.setUnreadItemCount(folderVO.getUnreadItemCount() + 1);
                    }
                    return;
                }
            }
        }
    }


    /**
     * Method to set a list of contacts in the model
     */
    public void setContactList(String key, List<ContactVO> contactList, HashMap<String, Object> extra, boolean isAppend) {
        HashMap<String, Object> contactListMap = new HashMap<>();
        // Fetched first so that appending extends the stored list in place; when nothing is
        // stored, the fallback empty list starts a new one. For example, 50 stored plus a page of
        // 50 gives 100, and duplicates are not filtered.
        List<ContactVO> listAll = getContactList(key);
        if(isAppend) {
            listAll.addAll(contactList);
            contactListMap.put(LIST, listAll);
        }else{
            contactListMap.put(LIST, contactList);
        }
        contactListMap.put(LAST_UPDATE, new Date());
        contactListMap.put(IS_REFRESH, false);
        // The extra map is replaced on every call, even when appending, so it always reflects the
        // latest page.
        contactListMap.put(EXTRA, extra);
        this.office365Model.put(key, contactListMap);
    }


    /**
     * Method to get a list of contacts
     */
    public List<ContactVO> getContactList(String key) {
        List<ContactVO> contactListVO;
        HashMap<String, Object> contactListMap = getEntryMap(key);
        if (contactListMap.containsKey(LIST)) {
            contactListVO = (List<ContactVO>) contactListMap.get(LIST);
        } else {
            contactListVO = new ArrayList<>();
        }
        return contactListVO;
    }


    /**
     * Generic method to get the inbox pos in a list of folders
     */
    public int getInboxPosition(String key){
        List<FolderVO> folderListVO = getFolderList(key);
        // Counts the folders before the first one named Inbox or Bandeja de entrada. With no match
        // the result equals the list size: four folders with no inbox give 4, which is past the
        // last index.
        int inboxPosition = 0;
        for (FolderVO folder: folderListVO){
            if(Office365Constants.INBOX_EN.equals(folder.getDisplayName()) || Office365Constants.INBOX_ES.equals(folder.getDisplayName())){
                break;
            }else{
                inboxPosition ++;
            }
        }
        return inboxPosition;
    }


    /**
     * Method to set a list of emails in the map
     */
    public void setEmailList(String key, List<EmailVO> emailList, HashMap<String, Object> extra, boolean appendTail) {

        HashMap<String, Object> emailListMap = new HashMap<>();

        // Replace mode keeps the stored list only if every new email equals, by EmailVO.equals,
        // some stored one. The scan stops at the first new email that is not found. For example,
        // with [a,b,c] stored, a new [a,b] keeps [a,b,c], while [a,d] replaces it with [a,d]. An
        // empty new list also replaces the stored one.
        if(!appendTail) {
            //keep the stored list only if every new item is already in it
            List<EmailVO> listAll = getEmailList(key);
            boolean isRepeatedData = false;
            int sizeAll = listAll.size();
            int sizeNewList = emailList.size();

            for(int i = 0 ; i < sizeNewList ; i ++){
                EmailVO emailNew = emailList.get(i);
                isRepeatedData = false;
                for(int j = 0 ; j < sizeAll ; j ++){
                    EmailVO emailExisting = listAll.get(j);
                    //if any of the new items is not in the existing list, so it is not repeated
                    if(emailNew.equals(emailExisting)){
                        isRepeatedData = true;
                        break;
                    }

                }
                if(!isRepeatedData) break;
            }

            if(isRepeatedData){
                emailListMap.put(LIST, listAll);
            }else{
                emailListMap.put(LIST, emailList);
            }
        }else{
            // Append mode drops from the caller's emailList every email whose id already appears
            // in the stored list, ignoring case, then appends the rest to the stored list in
            // place. For example, stored [1,2] and page [2,3] give [1,2,3].
            List<EmailVO> listAll = getEmailList(key);
            // Taken before addAll, so new emails are checked only against the emails stored
            // earlier, not against each other.
            int sizeAll = listAll.size();
            for(int i = 0 ; i < emailList.size() ; i ++){
                EmailVO emailNew = emailList.get(i);
                for(int j = 0 ; j < sizeAll ; j ++) {
                    EmailVO emailExisting = listAll.get(j);
                    if (emailNew.getId().equalsIgnoreCase(emailExisting.getId())) {
                        emailList.remove(i);
                        // Stepping back makes the element that shifted into index i get checked
                        // too.
                        i--;
                        break;
                    }
                }
            }
            listAll.addAll(emailList);
            emailListMap.put(LIST, listAll);
        }

        // Both modes stamp the time, clear the refresh flag and replace the extra map.
        emailListMap.put(LAST_UPDATE, new Date());
        emailListMap.put(IS_REFRESH, false);
        emailListMap.put(EXTRA, extra);
        this.office365Model.put(key, emailListMap);
    }


    /**
     * Method to get a list of emails
     */
    public List<EmailVO> getEmailList(String key) {
        List<EmailVO> emailListVO;
        HashMap<String, Object> emailListMap = getEntryMap(key);
        if (emailListMap.containsKey(LIST)) {
            emailListVO = (List<EmailVO>) emailListMap.get(LIST);
        } else {
            emailListVO = new ArrayList<>();
        }
        return emailListVO;
    }


    /**
     * Method for getting a single email from a list
     */
    public EmailVO getEmail(String key, String idEmail) {
        // Returns the cached object for the first exact id match, so changes made to it land in
        // the cache; returns null when the key or the id is absent.
        HashMap<String, Object> emailListMap = getEntryMap(key);
        if (emailListMap.containsKey(LIST)) {
            List<EmailVO> emailListVO = (List<EmailVO>) emailListMap.get(LIST);
            for(EmailVO email: emailListVO){
                if(email.getId().equals(idEmail)){
                   return email;
                }
            }
        }
        return null;
    }


    /**
     * Method to set the attachments in the body of a specific email
     */
    public void setAttachmentsInBody(String key, String idEmail, List<AttachmentVO> attachmentsInBody) {
        EmailVO emailVO = getEmail(key, idEmail);
        if (emailVO != null) {
            emailVO.setAttachmentsInBody(attachmentsInBody);
        }
    }


    /**
     * Method to delete a specific email from the model
     */
    public void deleteEmail(String key, String idEmail) {
        HashMap<String, Object> emailListMap = getEntryMap(key);
        if (emailListMap.containsKey(LIST)) {
            List<EmailVO> emailListVO = (List<EmailVO>) emailListMap.get(LIST);
            // Removes only the first email whose id matches, then stops; an unknown key or id
            // changes nothing.
            for(int i = 0 ; i < emailListVO.size() ; i++){
                EmailVO email = emailListVO.get(i);
               if(email.getId().equals(idEmail)){
                   emailListVO.remove(i);
                   return;
                }
            }
        }
    }


    /**
     * Method to set the list of attachments of a single email
     */
    public void setAttachmentsList(String key, List<AttachmentVO> attachmentsList) {
        // Replaces any earlier attachment entry under this key; no extra map is kept.
        HashMap<String, Object> attachmentListMap = new HashMap<>();
        attachmentListMap.put(LIST, attachmentsList);
        attachmentListMap.put(LAST_UPDATE, new Date());
        attachmentListMap.put(IS_REFRESH, false);
        this.office365Model.put(key, attachmentListMap);
    }


    /**
     * Method to get a list of attachments from a single email
     */
    public List<AttachmentVO> getAttachmentsList(String key) {
        List<AttachmentVO> attachmentListVO;
        HashMap<String, Object> attachmentListMap = getEntryMap(key);
        if (attachmentListMap.containsKey(LIST)) {
            attachmentListVO = (List<AttachmentVO>) attachmentListMap.get(LIST);
        } else {
            attachmentListVO = new ArrayList<>();
        }
        return attachmentListVO;
    }


    /**
     * Method to set the path of a single attachment
     */
    public void setPathToAttachment(String key, String idAttachment, String pathAttached) {
        // Sets the path on the cached attachment with a matching id; does nothing when the key or
        // the id is missing.
        HashMap<String, Object> attachmentListMap = getEntryMap(key);
        if (attachmentListMap.containsKey(LIST)) {
            List<AttachmentVO> attachmentListVO = (List<AttachmentVO>) attachmentListMap.get(LIST);
            for (AttachmentVO attachment : attachmentListVO) {
                if (attachment.getId().equals(idAttachment)) {
                    attachment.setPath(pathAttached);
                    break;
                }
            }
        }
    }


    /**
     * Method to get the path of a single attachment
     */
    public String getPathOfAttachment(String key, String idAttachment) {
        HashMap<String, Object> attachmentListMap = getEntryMap(key);
        String path = null;
        if (attachmentListMap.containsKey(LIST)) {
            List<AttachmentVO> attachmentListVO = (List<AttachmentVO>) attachmentListMap.get(LIST);
            // The unchecked cast only fails once the elements are used, so a list under this key
            // that does not hold AttachmentVO objects is caught here, and the path stays null.
            try {
                for (AttachmentVO attachment : attachmentListVO) {
                    if (attachment.getId().equals(idAttachment)) {
                        path = attachment.getPath();
                        break;
                    }
                }
            }catch (ClassCastException e){}
        }
        return path;
    }


    /**
     * Method to set the base64 bytes of a single attachment
     */
    public void setContentByteToAttachment(String key, String idAttachment, String contentByte) {
        // The base64 string is kept on the cached attachment, so persistData writes it to the file
        // along with the rest.
        HashMap<String, Object> attachmentListMap = getEntryMap(key);
        if (attachmentListMap.containsKey(LIST)) {
            List<AttachmentVO> attachmentListVO = (List<AttachmentVO>) attachmentListMap.get(LIST);
            for (AttachmentVO attachment : attachmentListVO) {
                if (attachment.getId().equals(idAttachment)) {
                    attachment.setContentByte(contentByte);
                    break;
                }
            }
        }
    }


    /**
     * Method to get the base64 bytes from a single attachment
     */
    public String getContentByteOfAttachment(String key, String idAttachment) {
        HashMap<String, Object> attachmentListMap = getEntryMap(key);
        String contentByte = null;
        if (attachmentListMap.containsKey(LIST)) {
            List<AttachmentVO> attachmentListVO = (List<AttachmentVO>) attachmentListMap.get(LIST);
            // As with the path lookup, elements of the wrong type leave the result null rather
            // than throwing.
            try {
                for (AttachmentVO attachment : attachmentListVO) {
                    if (attachment.getId().equals(idAttachment)) {
                        contentByte = attachment.getContentByte();
                        break;
                    }
                }
            }catch (ClassCastException e){}
        }
        return contentByte;
    }


    /**
     * Method to get the NextLink, parameter that indicate a new page to download
     */
    public Object getNextLink(String key){
        // Returns whatever value was last stored under NEXT_LINK_KEY in the extra map passed to
        // setContactList or setEmailList, or null when no such key exists.
        HashMap<String, Object> extra = getExtraMap(key);
        if(extra.containsKey(Office365Constants.NEXT_LINK_KEY)){
            return extra.get(Office365Constants.NEXT_LINK_KEY);
        }else{
            return null;
        }
    }


    /**
     * Method to get the extra map
     */
    public HashMap<String, Object> getExtraMap(String key){
        HashMap<String, Object> entry = getEntryMap(key);
        // If a null extra map was stored, the key exists and null is returned; a missing key gives
        // a new map that is not stored, so writes to it are lost.
        if(entry.containsKey(EXTRA)){
            return (HashMap<String, Object>) entry.get(EXTRA);
        }else{
            return new HashMap<>();
        }
    }


    /**
     * Generic method for getting a map of data
     */
    private HashMap<String, Object> getEntryMap(String key){
        // Returns the stored entry itself when present, so a caller that puts into it, such as
        // setIsRefresh, changes the cache; otherwise it returns a detached empty map.
        HashMap<String, Object> hashMapEntry = new HashMap<>();
        if (office365Model.containsKey(key)) {
            hashMapEntry = office365Model.get(key);
        }
        return hashMapEntry;
    }


    /**
     * Generic method to get the last update of an entry set
     */
    public Date getLastUpdate(String key) {
        HashMap<String, Object> hashMapEntry = getEntryMap(key);
        Date date;
        if (hashMapEntry.containsKey(LAST_UPDATE)) {
            date = (Date) hashMapEntry.get(LAST_UPDATE);
        } else {
            // Date(0), the epoch, sorts before any real update time for a key that was never
            // loaded.
            date = new Date(0);
        }
        return date;
    }


    /**
     * Generic method to know if the presenters are refreshing data
     */
    public boolean isRefresh(String key) {
        HashMap<String, Object> hashMapEntry = getEntryMap(key);
        boolean refreshing = false;
        if (hashMapEntry.containsKey(IS_REFRESH)) {
            // Unboxes the stored flag, which every setter initializes to false.
            refreshing = (Boolean) hashMapEntry.get(IS_REFRESH);
        }
        return refreshing;
    }


    /**
     * Generic method to set if a presenter is refreshing data
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        // For an unknown key this creates an entry holding only the flag, so list getters still
        // fall back to empty lists.
        HashMap<String, Object> hashMap = getEntryMap(key);
        hashMap.put(IS_REFRESH, isRefresh);
        // The put matters only for a new key; for an existing key getEntryMap already returned the
        // stored map.
        office365Model.put(key, hashMap);
    }
}
