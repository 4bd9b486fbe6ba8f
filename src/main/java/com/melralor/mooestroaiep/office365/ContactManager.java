/*
 * Keeps one process-wide set of email recipients split into to, cc and bcc lists. Screens can add
 * to these lists, remove from them, test them and read them back as comma-joined strings. All
 * state lives in the single instance, so the lists persist across screens until clear is called.
 * The type argument selects the list; any value other than the three constants is ignored or gives
 * an empty or false result.
 */
package com.melralor.mooestroaiep.office365;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    public static final int TO_TYPE = 0;
    public static final int CC_TYPE = 1;
    public static final int BCC_TYPE = 2;

    /**
     * Created eagerly when the class loads; the ArrayLists below are used without any locking.
     */
    private static ContactManager INSTANCE = new ContactManager();
    private List<String> toRecipients;
    private List<String> ccRecipients;
    private List<String> bccRecipients;

    private ContactManager() {
        toRecipients = new ArrayList<>();
        ccRecipients = new ArrayList<>();
        bccRecipients = new ArrayList<>();
    }

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * Add a new recipient to the given type of recipients
     *
     * @param recipient
     * @param type      TO, CC or BCC
     */
    public void addRecipient(String recipient, int type) {

        // The contains check keeps each list free of duplicates. Matching is by exact string
        // equality, so recipients that differ in case or whitespace count as different; unknown
        // types do nothing.
        switch (type) {
            case TO_TYPE:
                if (!toRecipients.contains(recipient)) {
                    toRecipients.add(recipient);
                }
                break;
            case CC_TYPE:
                if (!ccRecipients.contains(recipient)) {
                    ccRecipients.add(recipient);
                }
                break;
            case BCC_TYPE:
                if (!bccRecipients.contains(recipient)) {
                    bccRecipients.add(recipient);
                }
                break;
        }
    }

    /**
     * Removes a recipient from the given type
     *
     * @param recipient
     * @param type      TO, CC or BCC
     */
    public void removeRecipient(String recipient, int type) {
        // List.remove(Object) deletes the first equal entry, and addRecipient avoids duplicates,
        // so this removes the recipient entirely. A missing recipient or an unknown type leaves
        // the lists unchanged.
        switch (type) {
            case TO_TYPE:
                toRecipients.remove(recipient);
                break;
            case CC_TYPE:
                ccRecipients.remove(recipient);
                break;
            case BCC_TYPE:
                bccRecipients.remove(recipient);
                break;
        }

    }

    /**
     * Check if the given contact exists on the list.
     *
     * @param recipient
     * @param type      TO, CC or BCC
     * @return true if contact was found or false otherwise
     */
    public boolean recipientExists(String recipient, int type) {
        switch (type) {
            case TO_TYPE:
                return toRecipients.contains(recipient);
            case CC_TYPE:
                return ccRecipients.contains(recipient);
            case BCC_TYPE:
                return bccRecipients.contains(recipient);
        }
        // Reached only for a type other than the three constants.
        return false;
    }

    /**
     * Retrieve the recipients, according the type of recipient, as a comma separated string
     *
     * @param type TO, CC or BCC
     * @return list of recipients
     */
    public String getRecipients(int type) {
        StringBuilder recipients = new StringBuilder();
        // Starts as an empty list, so an unknown type produces an empty string.
        List<String> recipientList = new ArrayList<>();

        switch (type) {
            case TO_TYPE:
                recipientList = toRecipients;
                break;
            case CC_TYPE:
                recipientList = ccRecipients;
                break;
            case BCC_TYPE:
                recipientList = bccRecipients;
                break;
        }
        for (String recipient : recipientList) {
            recipients.append(recipient);
            // Every entry, including the last, is followed by a comma. For example, a@x and b@y
            // give "a@x,b@y,", and no recipients give an empty string.
            recipients.append(",");
        }
        return recipients.toString();
    }

    /**
     * Clear all recipients
     */
    public void clear() {
        toRecipients.clear();
        ccRecipients.clear();
        bccRecipients.clear();
    }
}
