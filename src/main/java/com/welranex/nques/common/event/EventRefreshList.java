/*
 * Carries an int code that says which list should reload after a favorite or follow action. The
 * static factory maps an action and an associated-item type from Constants to one of the TYPE_
 * codes. It returns -1 for any pair it does not recognise. Instances are plain mutable holders.
 * The factory never produces TYPE_FOLLOWING_USER or TYPE_FOLLOWER_USER, so those codes can only be
 * set through the constructor or the setter.
 */
package com.welranex.nques.common.event;

import com.welranex.core.Constants;

/**
 *  关注、收藏后刷新列表的事件
 */
public class EventRefreshList {

    // 关注
    public static final int TYPE_FOLLOWING_USER = 1; // 关注用户
    public static final int TYPE_FOLLOWING_QUESTION = 2; // 关注问题
    public static final int TYPE_FOLLOWING_ANSWER = 3; // 关注回答
    public static final int TYPE_FOLLOWING_FORUM = 4; // 关注论坛
    public static final int TYPE_FOLLOWING_WEBINAR = 5; // 关注直播
    public static final int TYPE_FOLLOWER_USER = 6; // 粉丝

    // 收藏
    public static final int TYPE_FAVORITE_QUESTION = 7; //收藏问题
    public static final int TYPE_FAVORITE_ANSWER = 8;  //收藏回答
    public static final int TYPE_FAVORITE_FORUM = 9; //收藏论坛
    public static final int TYPE_FAVORITE_WEBINAR = 16; //收藏直播

    /**
     * Left at 0 by the no-arg constructor, and 0 matches none of the TYPE_ constants.
     */
    private int refreshType;


    public EventRefreshList() {
    }

    public EventRefreshList(int refreshType) {
        this.refreshType = refreshType;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    /**
     * Switching on action first, then testing type, gives each action its own table. For example,
     * favorite plus ASSOCIATE_ANSWER_TYPE yields 8, while follow plus the same type yields 3. The
     * case labels must be compile-time constants in Constants, or this switch will not compile.
     */
    public static EventRefreshList getActionRefreshEvent(int action, int type) {
        EventRefreshList eventRefreshList = new EventRefreshList();
        switch (action) {
            case Constants.ACTION_FAVORITE_TYPE: // 收藏
                if (type == Constants.ASSOCIATE_QUESTION_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FAVORITE_QUESTION);
                } else if (type == Constants.ASSOCIATE_ANSWER_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FAVORITE_ANSWER);
                } else if (type == Constants.ASSOCIATE_CONFERENCE_TYPE) {
                    // A conference item maps to the forum refresh code.
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FAVORITE_FORUM);
                } else if (type == Constants.ASSOCIATE_WEBINAR_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FAVORITE_WEBINAR);
                } else {
                    // A favorite of an unknown type gets -1, so no listener's TYPE_ code matches
                    // it.
                    eventRefreshList.setRefreshType(-1);
                }
                break;
            case Constants.ACTION_FOLLOW_TYPE: // 关注
                if (type == Constants.ASSOCIATE_QUESTION_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FOLLOWING_QUESTION);
                } else if (type == Constants.ASSOCIATE_ANSWER_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FOLLOWING_ANSWER);
                } else if (type == Constants.ASSOCIATE_CONFERENCE_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FOLLOWING_FORUM);
                } else if (type == Constants.ASSOCIATE_WEBINAR_TYPE) {
                    eventRefreshList.setRefreshType(EventRefreshList.TYPE_FOLLOWING_WEBINAR);
                } else {
                    eventRefreshList.setRefreshType(-1);
                }
                break;
            default:
                // Any other action also yields -1, even when the type is known.
                eventRefreshList.setRefreshType(-1);
                break;
        }
        return eventRefreshList;
    }
}
