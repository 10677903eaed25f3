/*
 * Retrofit endpoints under /api/behaviours/act that record, query and remove a user's actions on
 * an associated item and list donors, each returning an Observable of a retrofit Response whose
 * request runs on subscription. post_action and delete_action are a pair: the first creates an
 * action from a body map, and the second removes it by the AssociateId and integer Type in the
 * path.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.behaviour.DonorsDto;
import com.welranex.nques.common.datamodel.http.dto.behaviour.UserFollowRecordDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * get_user_follow_state sends AssociateIds as one string parameter rather than an array, and Types
 * as a single integer.
 */
public interface BehaviourApi {


    /**
     * 获取当前用户的行为记录
     */
    @GET("/api/behaviours/act/current-user")
    Observable<Response<UserFollowRecordDto>> get_user_follow_state(
            @Query("AssociateIds") String AssociateIds,
            @Query("Types") int Types
    );

    /**
     * 新增行为
     */
    @POST("/api/behaviours/act")
    Observable<Response<Void>> post_action(
            @Body Map<String, Object> forms
    );


    /**
     * 删除行为
     */
    @DELETE("/api/behaviours/act/{AssociateId}/{Type}")
    Observable<Response<Void>> delete_action(
            @Path("AssociateId") String AssociateId,
            @Path("Type") int Type
    );


    /**
     * 获取打赏者列表
     */
    @GET("/api/behaviours/act/donator")
    Observable<Response<DonorsDto>> get_donors(
            @Query("AssociateId") String AssociateId);
}
