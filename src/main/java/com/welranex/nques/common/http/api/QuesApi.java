/*
 * Retrofit endpoints under /api/ques for answers, questions, question links, topics, summaries and
 * answer invitations. Every method returns an Observable of a retrofit Response, so the request
 * fires only when subscribed and a non-success status reaches the caller as a Response. Questions
 * and answers follow one pattern: list them by query map, create them with POST and a body map,
 * and read, replace with PUT or delete them by the id in the path. List calls pass whatever keys
 * the caller puts in the map as query parameters, and a null key or value in that map makes
 * Retrofit throw while building the request.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.CreateAnswerResultDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.OddQuesListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesSummaryDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.OddTraceListDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * get_question is overloaded on one endpoint: the map form sends arbitrary parameters, while the
 * array form sends one Ids parameter per element, e.g. Ids=q1&Ids=q2. get_question_match sends its
 * second argument under ExcludeIds as a single string, and Retrofit leaves a null Title or
 * ExcludeIds out of the query. post_question and put_question_by_id both decode to QuesDto, and
 * post_answer and put_answer_by_id both decode to CreateAnswerResultDto, so create and update
 * share their result handling. get_topic_by_id adds map query parameters to the path id.
 */
public interface QuesApi {

    /**
     * 获取用户关联的回答
     */
    @GET("/api/ques/answer/my-act")
    Observable<Response<AnswerListDto>> get_answer_my_act(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取回答列表
     */
    @GET("/api/ques/answer")
    Observable<Response<AnswerListDto>> get_answer(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 发起回答
     */
    @POST("/api/ques/answer")
    Observable<Response<CreateAnswerResultDto>> post_answer(
            @Body Map<String, Object> forms);

    /**
     * 更新回答
     */
    @PUT("/api/ques/answer/{id}")
    Observable<Response<CreateAnswerResultDto>> put_answer_by_id(
            @Path("id") String id,
            @Body Map<String, Object> forms);


    /**
     * 获取单个回答
     */
    @GET("/api/ques/answer/{id}")
    Observable<Response<AnswerDto>> get_answer_by_id(
            @Path("id") String id);

    /**
     * 删除单个回答
     */
    @DELETE("/api/ques/answer/{id}")
    Observable<Response<Void>> delete_answer_by_id(
            @Path("id") String id
    );


    /**
     * 获取为你推荐的问题列表
     */
    @GET("/api/ques/question/for-you")
    Observable<Response<QuesBoxListDto>> get_for_you_question(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取与标题相匹配的问题
     */
    @GET("/api/ques/question/match")
    Observable<Response<QuesListDto>> get_question_match(
            @Query("Title") String Title,
            @Query("ExcludeIds") String ExcludeId
    );


    /**
     * 获取精选的问题列表
     */
    @GET("/api/ques/question/selected")
    Observable<Response<QuesBoxListDto>> get_selected_question(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取参与的问题列表
     */
    @GET("/api/ques/question/my-act")
    Observable<Response<QuesBoxListDto>> get_question_my_act(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取问题
     */
    @GET("/api/ques/question")
    Observable<Response<QuesBoxListDto>> get_question(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取问题
     */
    @GET("/api/ques/question")
    Observable<Response<QuesBoxListDto>> get_question(
            @Query("Ids") String[] Ids
    );

    /**
     * 提交问题
     */
    @POST("/api/ques/question")
    Observable<Response<QuesDto>> post_question(
            @Body Map<String, Object> forms);


    /**
     * 获取推荐问题
     */
    @GET("/api/ques/question/recommend")
    Observable<Response<QuesBoxListDto>> get_recommend_question(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取单个问题
     */
    @GET("/api/ques/question/{id}")
    Observable<Response<QuesDto>> get_question_by_id(
            @Path("id") String id);


    /**
     * 获取疑问 列表
     */
    @GET("/api/ques/question-link/question-list")
    Observable<Response<OddQuesListDto>> question_list(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 获取疑迹列表
     */
    @GET("/api/ques/question-link")
    Observable<Response<OddTraceListDto>> get_trace(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取话题
     */
    @GET("/api/ques/topic")
    Observable<Response<TopicListDto>> get_topic(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取单个话题
     */
    @GET("/api/ques/topic/{id}")
    Observable<Response<TopicDto>> get_topic_by_id(
            @Path("id") String id,
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取热门话题列表
     */
    @GET("/api/ques/topic/hot")
    Observable<Response<TopicListDto>> get_hot_topic(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 更新问题
     */
    @PUT("/api/ques/question/{id}")
    Observable<Response<QuesDto>> put_question_by_id(
            @Path("id") String id,
            @Body Map<String, Object> forms);


    /**
     * 删除单个问题
     */
    @DELETE("/api/ques/question/{id}")
    Observable<Response<Void>> delete_question_by_id(
            @Path("id") String id
    );

    /**
     * 获取问题汇总
     */
    @GET("/api/ques/question/summary")
    Observable<Response<QuesSummaryDto>> get_question_summary(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 邀请回答
     */
    @POST("/api/ques/invite")
    Observable<Response<InviteUserDto>> post_invite(
            @Body Map<String, Object> forms
    );
}
