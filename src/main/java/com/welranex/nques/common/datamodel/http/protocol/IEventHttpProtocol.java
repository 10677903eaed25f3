package com.welranex.nques.common.datamodel.http.protocol;

import com.welranex.core.architecture.vm.protocol.IHttpProtocol;
import com.welranex.core.model.ModelProxy;

import java.util.List;

/**
 * Each request reports its result through the trailing ModelProxy.Response instead of a return
 * value.
 */
public interface IEventHttpProtocol extends IHttpProtocol {

    /**
     * Short form with only paging values and the certified switch; the boxed parameters accept
     * null.
     */
    void get_forums(Integer skipCount, Integer maxResultCount, Boolean isCertified, ModelProxy.Response response);

    /**
     * Full filter form of the overload above; both end with the same skipCount, maxResultCount
     * and response parameters.
     */
    void get_forums(String filter, String activityTime, List<String> tags, String activityId, String activityTimeFrom, String activityTimeFromTo, String from, String to, List<Integer> types, Boolean isUpcomingMeeting, Boolean hasAttachment, Integer orderBy_Type, Boolean orderBy_IsASC, Double orderBy_Longitude, Double orderBy_Latitude, String userId, Boolean isCertified, String sorting, Integer skipCount, Integer maxResultCount, ModelProxy.Response response);

    void get_recommend_forums(Integer skipCount, Integer maxResultCount, Boolean isCertified, ModelProxy.Response response);

    /**
     * Same filters as the full get_forums plus activityIds and a creation-time range.
     */
    void get_recommend_forums(String filter, String activityTime, List<String> activityIds, List<String> tags, String activityId, String activityTimeFrom, String activityTimeFromTo, String from, String to, String creationTimeFrom, String creationTimeFromTo, List<Integer> types, Boolean isUpcomingMeeting, Boolean hasAttachment, Integer orderBy_Type, Boolean orderBy_IsASC, Double orderBy_Longitude, Double orderBy_Latitude, String userId, Boolean isCertified, String sorting, Integer skipCount, Integer maxResultCount, ModelProxy.Response response);

    /**
     * Anchored on a single currentDT instead of the start and end of get_calendar_forum.
     */
    void get_upcoming_forum(String filter, String currentDT, String sorting, Integer skipCount, Integer maxResultCount, Boolean onlyRelated, ModelProxy.Response response);

    /**
     * Unlike the other list calls it takes a startDt..endDt range and onlyRelated.
     */
    void get_calendar_forum(String filter, String startDt, String endDt, String sorting, Integer skipCount, Integer maxResultCount, Boolean onlyRelated, ModelProxy.Response response);
}
