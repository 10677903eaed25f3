/*
 * Builds request maps for editing one field of an existing meeting. The constructor creates an
 * outer map holding the activity id and a nested "item" map. Each getChange method writes a crType
 * code and that change's fields into item, then returns the same outer map. Because item is
 * shared, keys from earlier calls stay until clear() swaps in a fresh item map, so one instance
 * describes one change at a time. File lists are reduced to id strings by getIdsFromRemoteFiles,
 * except in the cover change, which also sends the full file objects.
 */
package com.welranex.nques.question.meet.create;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改会议的参数工具类
 *   0	会议主题			修改主题
 *   2	会议说明	        修改描述
 *   3	会议附件	        修改附件（新增或删除）
 *   4	参会人员	        修改或者添加参会人
 *   5	会议开始、结束时间	修改会议开始和结束时间
 *   6	会议地点	        修改会议地点、经纬度
 *   7	会议资料	        修改会议资料（新增或删除）
 *   8	会议议程	        修改会议议程
 */
public class EditMeetParams {
    /**
     * Outer map returned by every getChange method; it is the same object each time, so a caller
     * still holding an earlier return sees later changes too.
     */
    private Map<String, Object> params;
    /**
     * Inner change map stored under "item"; clear() replaces it and points params at the new one.
     */
    private Map<String, Object> item;

    public EditMeetParams(String activityId) {
        params = new HashMap<>();
        item = new HashMap<>();
        params.put("item", item);
        params.put("activityId", activityId);
    }

    /**
     * crType codes written into item to tell which field a request changes; 0 and 2 through 8
     * follow the table in the class comment, and 1 and 9 to 13 are further codes.
     */
    private static final int CR_TYPE_TITLE = 0;
    private static final int CR_TYPE_BODY = 2;
    private static final int CR_TYPE_ATTACHMENT = 3;
    private static final int CR_TYPE_ORGANIZER = 4;
    private static final int CR_TYPE_ACTIVITY_TIME = 5;
    private static final int CR_TYPE_LOCATION = 6;
    private static final int CR_TYPE_MEETING_STUFFS = 7;
    private static final int CR_TYPE_AGENDA = 8;
    private static final int CR_TYPE_URL = 9;
    private static final int CR_TYPE_ACTIVITY_ENROLL = 10;
    private static final int CR_TYPE_IS_HIDDEN = 11;
    private static final int CR_TYPE_COVER_IMAGE = 12;
    private static final int CR_TYPE_GUEST = 13;
    private static final int CR_TYPE_SPEECH = 1;

    public Map<String, Object> getChangeTitleParams(String title){
        item.put("crType", CR_TYPE_TITLE);
        item.put("title", title);
        return params;
    }

    public Map<String, Object> getChangeBodyParams(String content){
        item.put("crType", CR_TYPE_BODY);
        item.put("body", content);
        return params;
    }

    public Map<String, Object> getChangeLinkParams(String zoomUrl, String teamUrl, String otherUrl) {
        item.put("crType", CR_TYPE_URL);
        item.put("zoomUrl", zoomUrl);
        item.put("teamsUrl", teamUrl);
        item.put("otherUrl", otherUrl);
        return params;
    }

    public Map<String, Object> getChangeMeetTimeParams(String startDate, String endDate, boolean isAllDay) {
        item.put("crType", CR_TYPE_ACTIVITY_TIME);
        item.put("activityStartTime", startDate);
        item.put("activityEndTime", endDate);
        item.put("allday", isAllDay);
        return params;
    }

    /**
     * 如果是 organizer 则是参会人员，否则是活动人员
     * @param type 0:organizer, 其他:guest
     */
    public Map<String, Object> getChangeMemberParams(List<CreateAttendeeDto> attendees, int type) {
        // Type 0 writes the list under organizers with code 4; any other value, e.g. 1 or -1,
        // writes it under guests with code 13. Switching type on one instance without clear()
        // leaves the other list key in item.
        if (type == 0){
            item.put("organizers", attendees);
            item.put("crType", CR_TYPE_ORGANIZER);
        } else {
            item.put("guests", attendees);
            item.put("crType", CR_TYPE_GUEST);
        }

        return params;
    }

    public Map<String, Object> getChangeAgendaParams(List<SingleAgendaValue> agendaList) {
        item.put("crType", CR_TYPE_AGENDA);
        item.put("agendas", agendaList);
        return params;
    }

    public Map<String, Object> getChangeLocationParams(String locationString, double lat, double lng) {
        item.put("crType", CR_TYPE_LOCATION);
        item.put("location", locationString);
        item.put("locationLatitudes", lat);
        item.put("locationLongitudes", lng);
        return params;
    }

    /**
     * attachments and bgAttachments each get a new id list built from the same input, and
     * delAttachments gets the ids of removed files; a null list becomes an empty list.
     */
    public Map<String, Object> getChangeImagesParams(List<RemoteFile> attachments, List<RemoteFile> delAttachments) {
        item.put("crType", CR_TYPE_ATTACHMENT);
        item.put("attachments", getIdsFromRemoteFiles(attachments));
        item.put("bgAttachments", getIdsFromRemoteFiles(attachments));
        item.put("delAttachments", getIdsFromRemoteFiles(delAttachments));
        return params;
    }

    public Map<String, Object> getChangeFilesParams(List<RemoteFile> attachments, List<RemoteFile> delAttachments) {
        item.put("crType", CR_TYPE_MEETING_STUFFS);

        // Unlike the image change, these ids sit one level down under meetingStuffs rather than
        // directly in item.
        Map<String, Object> meetStuffs = new HashMap<>();
        item.put("meetingStuffs", meetStuffs);
        meetStuffs.put("attachments", getIdsFromRemoteFiles(attachments));
        meetStuffs.put("delAttachments", getIdsFromRemoteFiles(delAttachments));


        return params;
    }

    public Map<String, Object> getChangeCoverImagesParams(List<RemoteFile> coverUrls,
                                                          List<RemoteFile> delImagesUrl,
                                                          boolean isOnlyCoverImage) {
        Map<String, Object> covers = new HashMap<>();
        List<Object> attachments = new ArrayList<>();
        List<Object> delAttachments = new ArrayList<>();
        covers.put("attachments", attachments);
        covers.put("delAttachments", delAttachments);
        // The full file objects are sent alongside their ids.
        covers.put("fileInfos", coverUrls);
        covers.put("delFileInfos", delImagesUrl);

        // Both lists are iterated without a null check, so callers must pass lists, empty if
        // nothing changed; ids are copied as they are, empty ones included, unlike
        // getIdsFromRemoteFiles.
        for (RemoteFile coverUrl : coverUrls) {
            attachments.add(coverUrl.getId());
        }

        for (RemoteFile delImageUrl : delImagesUrl) {
            delAttachments.add(delImageUrl.getId());
        }

        item.put("crType", CR_TYPE_COVER_IMAGE);
        item.put("covers", covers);
        // hasCover takes the caller's isOnlyCoverImage flag unchanged.
        item.put("hasCover", isOnlyCoverImage);
        return params;
    }

    public Map<String, Object> getChangeIsHiddenParams(boolean isHidden) {
        item.put("crType", CR_TYPE_IS_HIDDEN);
        item.put("hidden", isHidden);
        return params;
    }

    /**
     * Returns a new list of the non-empty ids in input order, e.g. ids "a", "" and "b" give [a,
     * b]; a null list gives an empty list.
     */
    public List<String> getIdsFromRemoteFiles(List<RemoteFile> files) {
        List<String> ids = new ArrayList<>();
        if (files != null) {
            for (RemoteFile file : files) {
                if (!StringUtils.isEmpty(file.getId())) {
                    ids.add(file.getId());
                }
            }
        }

        return ids;
    }

    public void clear() {
        // The next getChange call then starts with no fields from earlier ones, while params and
        // its activityId are kept.
        item = new HashMap<>();
        params.put("item", item);
    }
}
