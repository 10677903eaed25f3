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
     * Short form with only paging values and the featured switch; the boxed parameters accept
     * null.
     */
    void get_forums(Integer limit, Integer offset, Boolean featured, ModelProxy.Response response);

    /**
     * Full filter form of the overload above; both end with the same limit, offset and response
     * parameters.
     */
    void get_forums(String query, String categories, List<String> tags, String city_name, String state_name, String country_name, String sort, String sort_order, List<Integer> cat_ids, Boolean is_featured, Boolean is_online, Integer featured_cat_id, Boolean fixed_featured, Double latitude, Double longitude, String distance, Boolean is_free, String forum_lang, Integer limit, Integer offset, ModelProxy.Response response);

    void get_recommend_forums(Integer limit, Integer offset, Boolean featured, ModelProxy.Response response);

    /**
     * Same filters as the full get_forums plus exclude_tags, exclude_class_id and tag.
     */
    void get_recommend_forums(String query, String categories, List<String> tags, List<String> exclude_tags, String city_name, String state_name, String country_name, String sort, String sort_order, String exclude_class_id, String tag, List<Integer> cat_ids, Boolean is_featured, Boolean is_online, Integer featured_cat_id, Boolean fixed_featured, Double latitude, Double longitude, String distance, Boolean is_free, String forum_lang, Integer limit, Integer offset, ModelProxy.Response response);

    /**
     * The only list call here that takes a forum_id and a timezone.
     */
    void get_upcoming_forum(String forum_id, String timezone, String query, Integer limit, Integer offset, Boolean featured, ModelProxy.Response response);

    /**
     * Unlike the other list calls it takes a month string and with_active_user.
     */
    void get_calendar_forum(String query, String categories, String city_name, String month, Integer limit, Integer offset, Boolean with_active_user, ModelProxy.Response response);
}
