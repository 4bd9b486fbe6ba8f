package com.melralor.mooestroaiep.participant;

/**
 * Class that includes the constants used on the Participant package.
 *
 */

public class ParticipantConstants {
    /* participant */
    public static final String KEY_PARTICIPANT = "participant";
    public static final String PARTICIPANT_LIST = "participantList";
    public static final String PARTICIPANT_USER = "user";

    /* Services references */
    public static final String MSG_RECIPENT_LIST_CLIENT = "msgBBRecipentListClientV5";
    public static final String PROFILE_RESPONSE = "profileResponse";
    public static final String PROFILE_GET_PUBLIC_CLIENT = "profileGetPublicClientV2";

    /**
     * Enum that indicates the type of the content to show
     */
    public enum TYPE {
        LIST,
        SELECT_LIST,
        SELECTED_LIST
    }
}
