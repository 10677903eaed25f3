/*
 * Holds three meeting link strings, set together through setData, and returns each one through
 * StringUtils.standardPrint on top of the single-text display it extends.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.util.AttributeSet;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.compoment.SingleTextDisplayView;

public class LinkDisplayView extends SingleTextDisplayView {
    private String zoomLink;
    private String microsoftLink;
    private String otherLink;
    public LinkDisplayView(Context context) {
        super(context);
    }

    public LinkDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces all three links in one call; nothing is redrawn here, and the values are only read
     * back through the getters.
     */
    public void setData(String zoomLink, String microsoftLink, String otherLink){
        this.zoomLink = zoomLink;
        this.microsoftLink = microsoftLink;
        this.otherLink = otherLink;
    }

    /**
     * Each getter passes the stored value, which stays null until setData runs, through
     * StringUtils.standardPrint instead of returning it raw.
     */
    public String getZoomLink() {
        return StringUtils.standardPrint(zoomLink);
    }

    public String getMicrosoftLink() {
        return StringUtils.standardPrint(microsoftLink);
    }

    public String getOtherLink() {
        return StringUtils.standardPrint(otherLink);
    }
}
