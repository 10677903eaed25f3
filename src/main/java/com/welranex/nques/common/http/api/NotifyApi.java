/*
 * Retrofit endpoints under /api/notify for notification lists, groups and details, read marking,
 * per-category notification switches, and registration of online client connections. Every method
 * returns an Observable of a retrofit Response whose HTTP request runs only once subscribed. The
 * switches and read calls are PUT requests that carry their arguments in the query map, not in a
 * body; get_notify_setting reads the resulting state back as an untyped map. connect registers a
 * client with a body map, and disconnect removes it by the connectionId in the path.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyGroupListDto;
import com.welranex.nques.common.datamodel.http.dto.notify.NotifyListDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * None of the PUT calls here declares a body, so Retrofit sends an empty request body.
 * put_read_notification_by_id decodes its reply as InviteUserDataDto, while the other read calls
 * return Void, so their response bodies are discarded.
 */
public interface NotifyApi {

    /**
     * 获取消息列表
     */
    @GET("/api/notify/notification")
    Observable<Response<NotifyListDto>> get_notification(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取消息分组
     */
    @GET("/api/notify/notification/groups")
    Observable<Response<NotifyGroupListDto>> get_notification_group();


    /**
     * 设置已读消息
     */
    @PUT("/api/notify/notification/read")
    Observable<Response<Void>> put_read_notification(
            @QueryMap Map<String, Object> forms);


    /**
     * 设置已读消息
     */
    @PUT("/api/notify/notification/{id}/read")
    Observable<Response<InviteUserDataDto>> put_read_notification_by_id(
            @Path("id") String id,
            @QueryMap Map<String, Object> forms);

    /**
     * 设置全部已读消息
     */
    @PUT("/api/notify/notification/read-all")
    Observable<Response<Void>> put_read_all_notification();


    /**
     * 获取消息详情
     */
    @GET("/api/notify/notification/{id}")
    Observable<Response<NotifyDto>> get_notification_by_id(
            @Path("id") String id,
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 打开或者关闭系统通知
     */
    @PUT("/api/notify/setting/system-message")
    Observable<Response<Void>> put_system_message(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 打开或者关闭用户/群组
     */
    @PUT("/api/notify/setting/user-message")
    Observable<Response<Void>> put_user_message(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 打开或者关闭问答通知
     */
    @PUT("/api/notify/setting/q-and-aMessage")
    Observable<Response<Void>> put_qa_message(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 打开或关闭活动提醒
     */
    @PUT("/api/notify/setting/events-message")
    Observable<Response<Void>> put_events_message(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取用户通知状态
     */
    @GET("/api/notify/setting")
    Observable<Response<Map<String, Object>>> get_notify_setting();

    /**
     * 在线连接
     */
    @POST("/api/notify/online-clients/connect")
    Observable<Response<Void>> connect(@Body Map<String, Object> forms);



    /**
     * 离开连接
     */
    @DELETE("/api/notify/online-clients/connect/{connectionId}")
    Observable<Response<Void>> disconnect(@Path("connectionId") String connectionId);
}
