/*
 * Retrofit endpoints under /api/rtservice for real-time channels: access tokens, starting and
 * closing a meeting, layout updates, chat messages, raised hands and guest pickup, recording,
 * stream pulling, online audience lookups and virtual backgrounds. Every method returns an
 * Observable of a retrofit Response, so the request goes out only when subscribed and goes out
 * again on each new subscription, which repeats the POSTs here as well. Some routes sit under a v2
 * prefix and others do not, and the prefix is fixed per method. rt_token issues a token and
 * refresh_token renews one for a given channelId; both take a body map named audience and decode
 * to RtToken.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.rt.ChannelBoxDto;
import com.welranex.nques.common.datamodel.http.dto.rt.OmUser;
import com.welranex.nques.common.datamodel.http.dto.rt.OnlineUserDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RaisehandDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RecordStatusDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RtToken;
import com.welranex.nques.common.datamodel.http.dto.rt.UserChooseVirtualBackgroundDto;
import com.welranex.nques.common.datamodel.http.dto.rt.VirtualBackgroundDto;
import com.welranex.nques.common.datamodel.http.dto.rt.VirtualBackgroundsPackDto;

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
 * Several state changes are split across a pair of calls on one resource: start_record then
 * stop_record, start_pull_stream then stop_pull_stream, and post_pickup then delete_pickup on the
 * same /{id}/{raisehandId}/pickup path; a channel's virtual-background path takes POST, GET and
 * DELETE. A channel's chosen background lives under /v2/channel/{channelId}/virtual-background,
 * while the background library is listed, added and deleted under /virtual-background.
 * switch_camera posts to update-rtc-layout and switch_record_camera puts to record-layout, so live
 * and recorded layouts are set separately. get_online_meet_user_info takes the user as an int,
 * which Retrofit writes into the path as decimal text.
 */
public interface RtApi {

    /**
     * 获取token
     */
    @POST("/api/rtservice/v2/token")
    Observable<Response<RtToken>> rt_token(
            @Body Map<String, Object> audience
    );

    /**
     * 刷新token
     */
    @POST("/api/rtservice/v2/token/{channelId}/refresh")
    Observable<Response<RtToken>> refresh_token(
            @Path("channelId") String channelId,
            @Body Map<String, Object> audience);

    /**
     * 更新布局
     */
    @POST("/api/rtservice/v2/channel/{id}/update-rtc-layout")
    Observable<Response<Void>> switch_camera(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );


    /**
     * 开始会议
     */
    @POST("/api/rtservice/channel/{id}/start")
    Observable<Response<Void>> start_meeting(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );

    /**
     * 更新录制布局
     */
    @PUT("/api/rtservice/channel/{id}/record-layout")
    Observable<Response<Void>> switch_record_camera(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );

    /**
     * 结束会议
     */
    @POST("/api/rtservice/channel/{id}/close")
    Observable<Response<Void>> close_meeting(
            @Path("id") String id
    );


    /**
     * 发送消息
     */
    @POST("/api/rtservice/channel/{id}/message")
    Observable<Response<Void>> send_message(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );

    /**
     * 获取举手列表
     */
    @GET("/api/rtservice/channel/{id}/raisehand")
    Observable<Response<RaisehandDto>> get_raisehand(
            @Path("id") String id
    );

    /**
     * 举手
     */
    @POST("/api/rtservice/channel/{id}/raisehand")
    Observable<Response<Map<String,Object>>> post_raisehand(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );


    /**
     * 获取房间信息
     */
    @GET("/api/rtservice/channel/{id}")
    Observable<Response<ChannelBoxDto>> get_channel(
            @Path("id") String id
    );

    /**
     * 获取录制状态
     */
    @GET("/api/rtservice/channel/{id}/record-status")
    Observable<Response<RecordStatusDto>> get_record_status(
            @Path("id") String id
    );

    /**
     * 开启录制
     */
    @POST("/api/rtservice/channel/{id}/record")
    Observable<Response<Map<String,Object>>> start_record(
            @Path("id") String id,
            @Body Map<String, Object> forms
    );

    /**
     * 停止录制
     */
    @POST("/api/rtservice/channel/{id}/stop-record")
    Observable<Response<Void>> stop_record(
            @Path("id") String id
    );


    /**
     * 开始拉流
     */
    @POST("/api/rtservice/v2/channel/{channelId}/start-pull-stream")
    Observable<Response<Void>> start_pull_stream(
            @Path("channelId") String channelId,
            @Body Map<String,Object> forms);

    /**
     * 停止拉流
     */
    @POST("/api/rtservice/v2/channel/{channelId}/stop-pull-stream")
    Observable<Response<Void>> stop_pull_stream(
            @Path("channelId") String channelId,
            @Body Map<String,Object> forms
    );

    /**
     * 获取房间虚拟背景
     */
    @GET("/api/rtservice/v2/channel/{channelId}/virtual-background")
    Observable<Response<UserChooseVirtualBackgroundDto>> get_user_choose_virtualbackground(
            @Path("channelId") String channelId
    );

    /**
     * 删除房间虚拟背景
     */
    @DELETE("/api/rtservice/v2/channel/{channelId}/virtual-background")
    Observable<Response<Void>> delete_user_choose_virtualbackground(
            @Path("channelId") String channelId
    );

    /**
     * 设置房间虚拟背景
     */
    @POST("/api/rtservice/v2/channel/{channelId}/virtual-background")
    Observable<Response<Void>> post_user_choose_virtualbackground(
            @Path("channelId") String channelId,
            @Body Map<String,Object> forms
    );

    /**
     * 获取房间在线或 举手用户详情
     */
    @GET("/api/rtservice/v2/channel/{id}/audience/{uId}")
    Observable<Response<OmUser>> get_online_meet_user_info(
            @Path("id") String id,
            @Path("uId") int uId
    );


    /**
     * 获取虚拟背景列表
     */
    @GET("/api/rtservice/virtual-background")
    Observable<Response<VirtualBackgroundsPackDto>> get_virtualbackground(
            @QueryMap Map<String,Object> forms
    );

    /**
     * 删除虚拟背景
     */
    @DELETE("/api/rtservice/virtual-background/{id}")
    Observable<Response<Void>> delete_virtualbackground(
            @Path("id") String id
    );

    /**
     * 新增虚拟背景
     */
    @POST("/api/rtservice/virtual-background")
    Observable<Response<VirtualBackgroundDto>> post_virtualbackground(
            @Body Map<String,Object> forms
    );


    /**
     * 获取在线用户
     */
    @GET("/api/rtservice/v2/channel/{id}/online-audience")
    Observable<Response<OnlineUserDto>> get_online_audience(
            @Path("id") String id
    );



    /**
     * 让嘉宾上台
     */
    @POST("/api/rtservice/channel/{id}/{raisehandId}/pickup")
    Observable<Response<Void>> post_pickup(
            @Path("id") String id,
            @Path("raisehandId") String raisehandId,
            @Body Map<String,Object> forms
    );

    /**
     * 让嘉宾下台
     */
    @DELETE("/api/rtservice/channel/{id}/{raisehandId}/pickup")
    Observable<Response<Void>> delete_pickup(
            @Path("id") String id,
            @Path("raisehandId") String raisehandId
    );

}
