package com.welranex.burypoint;

/**
 * Names given to the SDK's threads so they can be told apart in thread dumps and logs.
 */
public interface ThreadNameConstants {

    /**
     * Track Event Queue Thread
     */
    String THREAD_TASK_QUEUE = "SA.TaskQueueThread";

    /**
     * Send Distinct ID Queue Thread
     */
    String THREAD_SEND_DISTINCT_ID = "SA.SendDistinctIDThread";

    /**
     * App End Timer Save Data Thread
     */
    String THREAD_APP_END_DATA_SAVE_TIMER = "SA.AppEndDataSaveTimerThread";

    /**
     * GET SDK Remote Config Thread
     */
    String THREAD_GET_SDK_REMOTE_CONFIG = "SA.GetSDKRemoteConfigThread";

    /**
     * DeepLink Callback Request Thread
     */
    String THREAD_DEEP_LINK_REQUEST = "SA.DeepLinkRequest";
}
