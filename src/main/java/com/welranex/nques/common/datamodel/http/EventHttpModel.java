/*
 * Builds forum and event queries for the event API. The short overloads fill the long ones
 * positionally with nulls. Each long method copies its arguments into a query map under the
 * server's field names, passes the map through filterParams, and hands the request and callback to
 * the inherited subscribe. The only shared state is the API class constant.
 */
package com.welranex.nques.common.datamodel.http;

import com.welranex.core.architecture.vm.datamodel.HttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.protocol.IEventHttpProtocol;
import com.welranex.nques.common.http.api.EventApi;
import com.welranex.nques.common.http.client.RxHttpRequest;

import java.util.HashMap;
import java.util.List;

public class EventHttpModel extends HttpModel implements IEventHttpProtocol {

    private static final Class<EventApi> EVENT_API = EventApi.class;

    @Override
    public void get_forums(final Integer skipCount, final Integer maxResultCount, final Boolean isCertified,
                           ModelProxy.Response response) {
        // The 16 leading nulls cover filter through userId. That puts isCertified in slot 17,
        // leaves sorting null, and places skipCount and maxResultCount in slots 19 and 20. Adding
        // or reordering a parameter in the long form shifts these positions without any compile
        // error when the types still match.
        get_forums(null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                isCertified, null, skipCount, maxResultCount, response);
    }

    @Override
    public void get_recommend_forums(Integer skipCount, Integer maxResultCount, Boolean isCertified, ModelProxy.Response response) {
        // The 19 nulls cover filter through userId, so isCertified, a null sorting, skipCount and
        // maxResultCount fill the last four slots. Reordering the long form's same-typed
        // parameters would silently misplace them.
        get_recommend_forums(null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null, null,
                null, isCertified, null, skipCount, maxResultCount, response);
    }

    /**
     * Parameters are final because the anonymous HashMap subclass below reads them from its
     * instance initializer block.
     */
    @Override
    public void get_forums(final String filter,
                           final String activityTime,
                           final List<String> tags,
                           final String activityId,
                           final String activityTimeFrom,
                           final String activityTimeFromTo,
                           final String from,
                           final String to,
                           final List<Integer> types,
                           final Boolean isUpcomingMeeting,
                           final Boolean hasAttachment,
                           final Integer orderBy_Type,
                           final Boolean orderBy_IsASC,
                           final Double orderBy_Longitude,
                           final Double orderBy_Latitude,
                           final String userId,

                           final Boolean isCertified,
                           final String sorting,
                           final Integer skipCount,
                           final Integer maxResultCount,
                           ModelProxy.Response response) {
        // This targets get_activity on the event API. Each put stores its argument as given, null
        // included, before filterParams receives the map.
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity(filterParams(new HashMap<String, Object>() {
            {
                put("Filter", filter);
                put("ActivityTime", activityTime);
                put("Tags", tags);
                put("ActivityId", activityId);
                put("ActivityTimeFrom", activityTimeFrom);
                put("ActivityTimeFromTo", activityTimeFromTo);

                put("From", from);
                put("To", to);
                put("Types", types);
                put("IsUpcomingMeeting", isUpcomingMeeting);
                put("HasAttachment", hasAttachment);

                // The ordering fields go out under dotted names sharing the OrderBy prefix.
                put("OrderBy.Type", orderBy_Type);
                put("OrderBy.IsASC", orderBy_IsASC);
                put("OrderBy.Longitude", orderBy_Longitude);
                put("OrderBy.Latitude", orderBy_Latitude);

                put("UserId", userId);

                put("IsCertified", isCertified);
                put("Sorting", sorting);
                put("SkipCount", skipCount);
                put("MaxResultCount", maxResultCount);
            }
        })), response);
    }

    /**
     * Sends a date window as StartDt and EndDt, along with sorting, paging and OnlyRelated, to the
     * calendar endpoint.
     */
    @Override
    public void get_calendar_forum(final String filter, final String startDt, final String endDt, final String sorting,
                                   final Integer skipCount, final Integer maxResultCount, final Boolean onlyRelated,
                                   ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API)
                        .get_calendar_forum(filterParams(new HashMap<String, Object>() {
            {
                put("Filter", filter);
                put("StartDt", startDt);
                put("EndDt", endDt);
                put("Sorting", sorting);
                put("SkipCount", skipCount);
                put("MaxResultCount", maxResultCount);
                put("OnlyRelated", onlyRelated);
            }
        })), response);
    }

    /**
     * Same pattern as the calendar query, but with a single CurrentDT value in place of a window.
     */
    @Override
    public void get_upcoming_forum(final String filter, final String currentDT, final String sorting,
                                   final Integer skipCount, final Integer maxResultCount, final Boolean onlyRelated,
                                   ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API)
                        .get_upcoming_forum(filterParams(new HashMap<String, Object>() {
            {
                put("Filter", filter);
                put("CurrentDT", currentDT);
                put("Sorting", sorting);
                put("SkipCount", skipCount);
                put("MaxResultCount", maxResultCount);
                put("OnlyRelated", onlyRelated);
            }
        })), response);
    }

    /**
     * Compared with get_forums, this adds ActivityIds and a creation-time range, and it goes to
     * the recommend endpoint.
     */
    @Override
    public void get_recommend_forums(final String filter, final String activityTime, final List<String> activityIds,
                                     final List<String> tags, final String activityId, final String activityTimeFrom,
                                     final String activityTimeFromTo, final String from, final String to,
                                     final String creationTimeFrom, final String creationTimeFromTo, final List<Integer> types,
                                     final Boolean isUpcomingMeeting, final Boolean hasAttachment, final Integer
                                     orderBy_Type, final Boolean orderBy_IsASC, final Double orderBy_Longitude,
                                     final Double orderBy_Latitude,
                                     final String userId, final Boolean isCertified, final String sorting,
                                     final Integer skipCount, final Integer maxResultCount,
                                     ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API)
                        .get_recommend_forum(filterParams(new HashMap<String, Object>() {
            {
                put("Filter", filter);
                put("ActivityTime", activityTime);
                put("ActivityIds", activityIds);
                put("Tags", tags);
                put("ActivityId", activityId);
                put("ActivityTimeFrom", activityTimeFrom);
                put("ActivityTimeFromTo", activityTimeFromTo);
                put("From", from);
                put("To", to);
                put("CreationTimeFrom", creationTimeFrom);
                // The creationTimeFromTo argument is sent under the key CreationTimeTo. The
                // request carries the key, not the parameter name.
                put("CreationTimeTo", creationTimeFromTo);
                put("Types", types);
                put("IsUpcomingMeeting", isUpcomingMeeting);
                put("HasAttachment", hasAttachment);
                put("OrderBy.Type", orderBy_Type);
                put("OrderBy.IsASC", orderBy_IsASC);
                put("OrderBy.Longitude", orderBy_Longitude);
                put("OrderBy.Latitude", orderBy_Latitude);
                put("UserId", userId);
                put("IsCertified", isCertified);
                put("Sorting", sorting);
                put("SkipCount", skipCount);
                put("MaxResultCount", maxResultCount);
                // needAttachment is always sent as true, whatever the caller passes for
                // hasAttachment. It is the only constant in this map.
                put("needAttachment", true);
            }
        })), response);
    }

}
