/*
 * Retrofit GET endpoints under /api/universal for journals, quotes, the latest app version, top
 * picks, articles and link generation, each returning an Observable of a retrofit Response that
 * sends its request on subscription. get_top_picks decodes to QuesBoxListDto, the same type the
 * question lists use, so the same handling fits both.
 */
package com.welranex.nques.common.http.api;

import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.universal.AppVersionDto;
import com.welranex.nques.common.datamodel.http.dto.universal.ArticleListDto;
import com.welranex.nques.common.datamodel.http.dto.universal.FamousQuoteDto;
import com.welranex.nques.common.datamodel.http.dto.universal.JournalsDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * generate_url sends its inputs as query parameters of a GET and returns a string-to-string map
 * that callers read by key.
 */
public interface UniversalApi {

    /**
     * 获取期刊信息
     */
    @GET("/api/universal/journal")
    Observable<Response<JournalsDto>> get_journals();


    /**
     * 获取名言警句
     */
    @GET("/api/universal/famous/quotes")
    Observable<Response<FamousQuoteDto>> get_famous_quote();


    /**
     * 检查版本
     */
    @GET("/api/universal/version/latest")
    Observable<Response<AppVersionDto>> check_version(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取热门疑问内容
     */
    @GET("/api/universal/top-picks")
    Observable<Response<QuesBoxListDto>> get_top_picks(
            @QueryMap Map<String, Object> formMap
    );


    /**
     * 获取文章
     */
    @GET("/api/universal/articles")
    Observable<Response<ArticleListDto>> get_articles(
            @QueryMap Map<String, Object> formMap
    );

    /**
     * 生成链接
     */
    @GET("/api/universal/sl/generate")
    Observable<Response<Map<String,String>>> generate_url(
            @QueryMap Map<String, Object> forms
    );

}
