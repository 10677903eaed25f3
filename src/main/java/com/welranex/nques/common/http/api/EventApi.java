/*
 * Retrofit endpoints under /api/events for activities, their drafts, attendance, calendar views,
 * summaries and agenda items. Every method returns an Observable whose HTTP call starts on
 * subscription; all but get_topic_by_id wrap the body in a retrofit Response so that status and
 * headers reach the caller, whereas get_topic_by_id yields the decoded AgendaBoxDto alone. A draft
 * is saved through save_activity_draft, which returns a string, then read back by id or as a list
 * and deleted by id. An activity is created, changed, published, attended, cancelled or deleted
 * through the /activity paths. Several results are untyped maps, so callers pick fields out by
 * key.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.event.EventLinksDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventSummaryDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDataDto;
import com.welranex.nques.common.datamodel.http.dto.event.draft.DraftBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.draft.DraftListWrapDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.CalendarForumListDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * get_activity_draft and get_activity_draft2 call the same GET with the same query map and differ
 * only in decoding: the first yields a raw map, the second a DraftListWrapDto. Retrofit
 * URL-encodes path ids, and a null path value makes the call throw before any request is sent.
 */
public interface EventApi {


    /**
     * 保存活动草稿
     */
    @POST("/api/events/activity-draft/save")
    Observable<Response<String>> save_activity_draft(
            @Body Map<String, Object> forms
    );


    /**
     * 获取活动列表
     */
    @GET("/api/events/activity")
    Observable<Response<EventsDataDto>> get_activity(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取推荐活动列表
     */
    @GET("/api/events/activity/recommend")
    Observable<Response<EventsDataDto>> get_recommend_forum(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取个人活动列表
     */
    @GET("/api/events/activity/my-act")
    Observable<Response<EventsDataDto>> get_my_act_activity(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 新建活动
     */
    @POST("/api/events/activity")
    Observable<Response<Map<String, Object>>> post_activity(@Body Map<String, Object> forms);


    /**
     * 更改/编辑活动
     */
    @POST("/api/events/activity/{id}/change")
    Observable<Response<Map<String, Object>>> change_activity(
            @Path("id") String id,
            @Body Map<String, Object> forms);


    /**
     * 获取个人活动草稿
     */
    @GET("/api/events/activity-draft")
    Observable<Response<Map<String, Object>>> get_activity_draft(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取个人活动草稿
     */
    @GET("/api/events/activity-draft")
    Observable<Response<DraftListWrapDto>> get_activity_draft2(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 删除草稿
     */
    @DELETE("/api/events/activity-draft/{id}")
    Observable<Response<Map<String, Object>>> delete_activity_draft(
            @Path("id") String id
    );

    /**
     * 删除活动
     */
    @DELETE("/api/events/activity/{id}")
    Observable<Response<Void>> delete_activity_by_id(
            @Path("id") String id
    );


    /**
     * Fetches one activity by its path id, with extra query parameters taken from the map; the
     * same path also serves DELETE through delete_activity_by_id.
     */
    @GET("/api/events/activity/{id}")
    Observable<Response<ForumBoxDto>> get_activity_by_id(
            @Path("id") String id,
            @QueryMap Map<String, Object> formMap
    );

    /**
     * Reads one draft by id; delete_activity_draft sends DELETE to this same path.
     */
    @GET("/api/events/activity-draft/{id}")
    Observable<Response<DraftBoxDto>> get_activity_draft_by_id(
            @Path("id") String id
    );

    /**
     * The attendee listing comes back as an untyped map, so callers read its entries by key.
     */
    @GET("/api/events/attendee")
    Observable<Response<Map<String, Object>>> attendee(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * The calendar and upcoming listings share CalendarForumListDto, so one parser handles both
     * responses.
     */
    @GET("/api/events/activity/calendar")
    Observable<Response<CalendarForumListDto>> get_calendar_forum(
            @QueryMap Map<String, Object> formMap
    );


    @GET("/api/events/activity/upcoming")
    Observable<Response<CalendarForumListDto>> get_upcoming_forum(
            @QueryMap Map<String, Object> formMap
    );

    @GET("/api/events/activity/summary")
    Observable<Response<EventSummaryDto>> get_activity_summary(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * Joining posts a body to /{id}/attend; cancel_attend_meeting sends DELETE to that same path
     * with no body.
     */
    @POST("/api/events/activity/{id}/attend")
    Observable<Response<Map<String, Object>>> attend_meeting(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );

    /**
     * Cancellation carries the activity in the body rather than in the path, unlike the other
     * per-activity calls.
     */
    @POST("/api/events/activity/cancel-activity")
    Observable<Response<Map<String, Object>>> post_cancel_activity(
            @Body Map<String, Object> forms
    );

    @DELETE("/api/events/activity/{id}/attend")
    Observable<Response<Map<String, Object>>> cancel_attend_meeting(
            @Path("id") String id
    );

    /**
     * Returns the bare DTO rather than a Response, so the status code and headers are not visible
     * to the caller.
     */
    @GET("/api/events/agenda/{id}")
    Observable<AgendaBoxDto> get_topic_by_id(@Path("id") String id);

    /**
     * Publishing posts a body map to /{id}/publish and yields an untyped map.
     */
    @POST("/api/events/activity/{id}/publish")
    Observable<Response<Map<String,Object>>> publish_activity(
            @Path("id") String id,
            @Body Map<String,Object> forms
    );

    /**
     * The ids array becomes one lowercase ids parameter per element, e.g. ids=a&ids=b, unlike the
     * capitalised Ids used by the other lookups.
     */
    @GET("/api/events/activity/link")
    Observable<Response<EventLinksDto>> get_link_forum(
            @Query("ids") String[] ids
    );
}
