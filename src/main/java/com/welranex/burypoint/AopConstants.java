/*
 * Property keys and the click event name used in tracked events. The keys begin with $, and the
 * lifecycle callbacks fill SCREEN_NAME with the activity's canonical class name.
 */
package com.welranex.burypoint;

/**
 * 事件属性名常量
 */
public class AopConstants{
    public static final String APP_CLICK_EVENT_NAME = "$AppClick";
    public static final String SCREEN_NAME = "$screen_name";
    public static final String TITLE = "$title";
    public static final String ELEMENT_ID = "$element_id";
    public static final String ELEMENT_TYPE = "$element_type";
    public static final String ELEMENT_CONTENT = "$element_content";
    public static final String ELEMENT_SELECTOR = "$element_selector";
    public static final String ELEMENT_POSITION = "$element_position";
    public static final String ELEMENT_PATH = "$element_path";
}
