/*
 * Holds the event type strings that onNotifyEvent switches on, each equal to its own name. Being
 * compile-time constants, they can serve as case labels. A server value must match one exactly,
 * case included, to be routed.
 */
package com.welranex.nques.main.notify;

public class EventType {

    public static final String Events_AsAnOrganizer = "Events_AsAnOrganizer";
    public static final String Events_AsASpeaker = "Events_AsASpeaker";

    /**
     * Routes to the question screen using dataKey.
     */
    public static final String QAndA_BeInvited = "QAndA_BeInvited";

    public static final String Owner_Events_NewQuestion = "Owner_Events_NewQuestion";

    public static final String Owner_Events_NewAttender = "Owner_Events_NewAttender";

    public static final String User_NewFollower = "User_NewFollower";

    public static final String Owner_Events_NewFollower = "Owner_Events_NewFollower";

    public static final String Owner_QAndA_Question_NewFollower = "Owner_QAndA_Question_NewFollower";

    /**
     * Unlike most types, this one routes by eventSourceKey, to the answer screen.
     */
    public static final String Owner_QAndA_Question_NewAnswer = "Owner_QAndA_Question_NewAnswer";

    public static final String Owner_QAndA_Answer_NewFollower = "Owner_QAndA_Answer_NewFollower";

    public static final String Interested_Events_Changed_Time = "Interested_Events_Changed_Time";
    public static final String Interested_Events_Changed_Address = "Interested_Events_Changed_Address";
    public static final String Interested_Events_Changed_Content = "Interested_Events_Changed_Content";

    public static final String Owner_QAndA_Answer_BeApproved = "Owner_QAndA_Answer_BeApproved";

    public static final String Owner_QAndA_Answer_BeAQuestion = "Owner_QAndA_Answer_BeAQuestion";

    public static final String Owner_QAndA_Question_BeApproved = "Owner_QAndA_Question_BeApproved";

    public static final String Interested_Events_Changed_AddedOrganizer = "Interested_Events_Changed_AddedOrganizer";
    public static final String Interested_Events_Changed_AddedSpeaker = "Interested_Events_Changed_AddedSpeaker";

    /**
     * This constant and the four below it, Common_News, Common_Recommend, System_NewVersion and
     * System_Maintain, have no case in onNotifyEvent, so tapping such a notification opens
     * nothing.
     */
    public static final String User_PointChanged = "User_PointChanged";

    public static final String Common_News = "Common_News";

    public static final String Common_Recommend = "Common_Recommend";

    public static final String System_NewVersion = "System_NewVersion";

    public static final String System_Maintain = "System_Maintain";

    /**
     * Although listed last, this constant and Owner_Events_BeApproved route like the other event
     * changes, to the forum or the online meeting.
     */
    public static final String Concerned_Events_Changed_Link = "Concerned_Events_Changed_Link";

    public static final String Owner_Events_BeApproved = "Owner_Events_BeApproved";
}
