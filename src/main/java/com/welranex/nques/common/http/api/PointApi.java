/*
 * A single Retrofit endpoint that reads the current user's reward points as an untyped map inside
 * an Observable Response.
 */
package com.welranex.nques.common.http.api;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;

public interface PointApi {
    /**
     * 获取用户积分
     */
    @GET("/api/points/reward-point/mine")
    Observable<Response<Map<String,Object>>> get_mine_point();

}
