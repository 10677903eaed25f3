/*
 * Wraps the app's remote HTTP calls for questions and answers, users, events, notifications, user
 * actions, search, real-time channels, points and general content. Most methods build a small
 * argument map or id array, get the interface for one of the class constants from
 * RxHttpRequest.getApi, and pass the resulting observable and the caller's ModelProxy.Response to
 * the inherited subscribe. A few methods do more. get_link_forum_by_ques and get_raisehand_list
 * chain a second request and merge its results into the first result's items before calling back.
 * get_meet_and_channel_by_id and get_qa_and_journals zip two requests into a two-element Object[].
 * get_home_page_data (tab 3) and get_qa_and_journals write keys into the map the caller passes in.
 */
package com.welranex.nques.common.http;

import com.welranex.core.model.BaseHttpModel;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventLinksDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.rt.ChannelBoxDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RaisehandDto;
import com.welranex.nques.common.datamodel.http.dto.universal.JournalsDto;
import com.welranex.nques.common.http.api.BasicApi;
import com.welranex.nques.common.http.api.BehaviourApi;
import com.welranex.nques.common.http.api.EventApi;
import com.welranex.nques.common.http.api.NotifyApi;
import com.welranex.nques.common.http.api.PointApi;
import com.welranex.nques.common.http.api.QuesApi;
import com.welranex.nques.common.http.api.RtApi;
import com.welranex.nques.common.http.api.SearchApi;
import com.welranex.nques.common.http.api.UniversalApi;
import com.welranex.nques.common.http.client.RxHttpRequest;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Keeps no instance fields, so calls do not depend on each other's order or state. Response
 * handling comes from BaseHttpModel: the subscribe overloads, and the static getServerException
 * used by the zipped requests.
 */
public class HttpModel extends BaseHttpModel {

    /**
     * One Class constant per API interface, nine in all, each used as the argument to
     * RxHttpRequest.getApi to pick which interface a request goes through.
     */
    private static final Class<QuesApi> QUES_API = QuesApi.class;
    private static final Class<BasicApi> BASIC_API = BasicApi.class;
    private static final Class<EventApi> EVENT_API = EventApi.class;
    private static final Class<NotifyApi> NOTIFY_API = NotifyApi.class;
    private static final Class<BehaviourApi> BEHAVIOUR_API = BehaviourApi.class;
    private static final Class<SearchApi> SEARCH_API = SearchApi.class;
    private static final Class<RtApi> RT_API = RtApi.class;
    private static final Class<PointApi> POINT_API = PointApi.class;
    private static final Class<UniversalApi> UNIVERSAL_API = UniversalApi.class;

    public void post_answer(Map<String, Object> answer, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).post_answer(answer), response);
    }

    public void get_answer(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_answer(args), response);
    }

    public void get_answer_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_answer_by_id(id), response);
    }

    public void put_answer_by_id(String id, Map<String, Object> answer, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).put_answer_by_id(id, answer), response);
    }

    public void delete_answer_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).delete_answer_by_id(id), response);
    }

    public void get_answer_my_act(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_answer_my_act(args), response);
    }

    public void post_question(Map<String, Object> question, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).post_question(question), response);
    }

    public void put_question_by_id(String id, Map<String, Object> question, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).put_question_by_id(id, question), response);
    }

    public void get_question(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_question(args), response);
    }

    /**
     * Array overload of get_question: the ids go to QuesApi.get_question(String[]) instead of the
     * query-map version above, so callers can fetch several known questions in one request.
     */
    public void get_question(String[] ids, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_question(ids), response);
    }

    public void get_question_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_question_by_id(id), response);
    }

    public void delete_question_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).delete_question_by_id(id), response);
    }

    // tab: 4 topic, 0 top picks, 2 my activity, 3 for you, otherwise selected
    public void get_home_page_data(int tab, Map<String, Object> args, final ModelProxy.Response response) {
        // Tab 4 sends the caller's args unchanged to the same endpoint as get_question(Map).
        if (tab == 4) {
            subscribe(RxHttpRequest.getApi(QUES_API).get_question(args), response);
        } else if (tab == 0) {
            // Tab 0 delegates to get_top_picks, so this request goes through UNIVERSAL_API rather
            // than QUES_API.
            get_top_picks(args, response);
        } else if (tab == 2) {
            subscribe(RxHttpRequest.getApi(QUES_API).get_question_my_act(args), response);
        } else if (tab == 3) {
            // These two puts change the map the caller passed in, so a caller that reuses the map
            // for another request still sends both flags. For example, tab 3 with {SkipCount: 0}
            // sends {SkipCount: 0, needAttachment: true, HasRandomResult: true}.
            args.put("needAttachment", true);
            args.put("HasRandomResult", true);
            subscribe(RxHttpRequest.getApi(QUES_API).get_for_you_question(args), response);
        } else {
            // Every tab value not matched above, including 1 and negative numbers, ends up at the
            // selected-question endpoint.
            subscribe(RxHttpRequest.getApi(QUES_API).get_selected_question(args), response);
        }
    }

    /**
     * Sets an event link on each question in data and then hands the same data object to the
     * callback, not the link response. The callback sees the list as modified in place.
     */
    public void get_link_forum_by_ques(QuesBoxListDto data, ModelProxy.Response callback) {
        // A null list, null items or zero items skip the request and return data as it is, which
        // may be null.
        if (data == null || data.getItems() == null || data.getItems().size() == 0) {
            callback.onSuccessful(data);
            return;
        }

        final List<QuesBoxDto> items = data.getItems();
        // Collects the question ids in item order, keeping duplicates, so each item must have a
        // non-null question.
        List<String> arr = new ArrayList<>();
        for (QuesBoxDto item : items) {
            arr.add(item.getQuestion().getId());
        }
        // Sends all ids in one batch request. The anonymous callback below runs only after that
        // request completes.
        subscribe(RxHttpRequest.getApi(EVENT_API).get_link_forum(arr.toArray(new String[arr.size()])), new ModelProxy.Response<EventLinksDto>() {
            @Override
            public void onSuccessful(EventLinksDto links) {
                // Each returned link is matched by id against every item, so the cost is links
                // times items. A question that appears twice gets the same link on both entries.
                // Items with no returned link keep whatever event link they already had.
                for (EventLinksDto.ItemsBean link : links.getItems()) {
                    String quesId = link.getId();
                    EventsDto eventsDto = link.getRootLink();
                    for (QuesBoxDto bean : items) {
                        if (bean.getQuestion().getId().equals(quesId)) {
                            bean.setEventLink(eventsDto);
                        }
                    }
                }
                // Reports success with the original data object once all returned links have been
                // applied.
                callback.onSuccessful(data);
            }

            @Override
            public void onError(Throwable error) {
                // On failure, no item has been changed, because the matching runs only in
                // onSuccessful.
                callback.onError(error);
            }
        });
    }

    /**
     * Wraps one id in a one-element array so it can use the batch get_link_forum endpoint. The
     * caller receives the raw EventLinksDto, with no merging.
     */
    public void get_link_event(String id, final ModelProxy.Response response) {
        String[] ids = {id};
        subscribe(RxHttpRequest.getApi(EVENT_API).get_link_forum(ids), response);
    }

    public void get_selected_question(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_selected_question(args), response);
    }

    public void get_topic(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_topic(args), response);
    }

    /**
     * This overload goes to QUES_API with the id in the path and a query map. The String overload
     * of the same name goes to EVENT_API with a path id.
     */
    public void get_topic_by_id(String id, Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_topic_by_id(id, args), response);
    }

    public void get_trace(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_trace(args), response);
    }

    public void question_list(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).question_list(args), response);
    }

    public void post_invite(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).post_invite(args), response);
    }

    public void get_question_match(String id, String keyword, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_question_match(id, keyword), response);
    }

    public void get_question_my_act(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(QUES_API).get_question_my_act(args), response);
    }

    /**
     * Sends an empty map as the argument set, because the QuesApi method takes a map even when no
     * filters are given.
     */
    public void get_question_summary(final ModelProxy.Response response) {
        HashMap<String, Object> args = new HashMap<>();
        subscribe(RxHttpRequest.getApi(QUES_API).get_question_summary(args), response);
    }

    /**
     * Pages hot topics three at a time from the given offset. For example, offset 6 sends
     * SkipCount 6 and MaxResultCount 3.
     */
    public void get_hot_topic(int offset, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("SkipCount", offset);
        args.put("MaxResultCount", 3);
        subscribe(RxHttpRequest.getApi(QUES_API).get_hot_topic(args), response);
    }

    public void get_user(final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_user(), response);
    }

    public void get_personal_basic(final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_personal_basic(), response);
    }

    public void get_other(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_other(id), response);
    }

    public void get_user_lookup(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_user_lookup(args), response);
    }

    /**
     * Single-id form of get_user_lookup: wraps the id in an array and uses the array overload of
     * BasicApi.get_user_lookup, a different call from the Map overload above.
     */
    public void get_user_lookup(String id, final ModelProxy.Response response) {
        String[] ids = {id};
        subscribe(RxHttpRequest.getApi(BASIC_API).get_user_lookup(ids), response);
    }

    public void get_user_lookup_act(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_user_lookup_act(args), response);
    }

    public void get_user_lookup_other_act(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_user_lookup_other_act(args), response);
    }

    /**
     * Sends only the user id, under the key userId.
     */
    public void get_microcard_exist(String userId, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("userId", userId);
        subscribe(RxHttpRequest.getApi(BASIC_API).get_microcard_exist(args), response);
    }

    public void get_microcard_by_id(String cardId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BASIC_API).get_microcard_by_id(cardId), response);
    }

    public void get_ad(final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        // Platform is fixed at 16, and only the single ad space name HomeModal is requested.
        // Callers cannot change either.
        args.put("Platform", 16);
        String[] advertisingSpaceInfoFieldName = {"HomeModal"};
        subscribe(RxHttpRequest.getApi(BASIC_API).get_ad(args, advertisingSpaceInfoFieldName), response);
    }

    /**
     * Puts the password in a map under the key password and passes it to BasicApi.verify_password.
     * No check or transformation happens here.
     */
    public void verify_password(String password, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("password", password);
        subscribe(RxHttpRequest.getApi(BASIC_API).verify_password(args), response);
    }

    /**
     * Sends the captcha code through BasicApi.logoff. The method name and the endpoint name
     * differ, so search by both when tracing account cancellation.
     */
    public void cancellation_account(String captchaCode, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("captchaCode", captchaCode);
        subscribe(RxHttpRequest.getApi(BASIC_API).logoff(args), response);
    }


    public void post_activity(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).post_activity(args), response);
    }

    public void get_activity(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity(args), response);
    }

    public void get_activity_by_id(String id, Map<String, Object> args, final ModelProxy.Response response) {
        // Uses the three-argument subscribe with false, like the other event and channel reads
        // below that pass it, instead of the two-argument form.
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity_by_id(id, args), response, false);
    }

    /**
     * Fetches the activity and the real-time channel for the same id in parallel, using that id as
     * both activity id and channel id. zip emits once, after both responses arrive, and an error
     * from either source ends the stream.
     */
    public void get_meet_and_channel_by_id(String id, Map<String, Object> args, final ModelProxy.Response response) {
        Observable observable = Observable.zip(
                RxHttpRequest.getApi(EVENT_API).get_activity_by_id(id, args),
                RxHttpRequest.getApi(RT_API).get_channel(id),
                new BiFunction<Response<ForumBoxDto>, Response<ChannelBoxDto>, Object[]>() {

                    @Override
                    public Object[] apply(Response<ForumBoxDto> forumResponse, Response<ChannelBoxDto> channelResponse) throws Exception {
                        // Each response counts as successful only if its HTTP status is from 200
                        // to 299. Any other status throws the exception built by
                        // getServerException, so the caller gets onError instead of a pair.
                        Object forumBox, channelBox;
                        if (forumResponse.code() >= 200 && forumResponse.code() < 300) {
                            forumBox = forumResponse.body();
                        } else {
                            // The forum response is checked first, so when both requests fail, the
                            // forum's error is the one reported.
                            throw BaseHttpModel.getServerException(forumResponse.code(), forumResponse);
                        }
                        if (channelResponse.code() >= 200 && channelResponse.code() < 300) {
                            channelBox = channelResponse.body();
                        } else {
                            throw BaseHttpModel.getServerException(channelResponse.code(), channelResponse);
                        }
                        // Fixed element order: index 0 is the forum box, index 1 the channel box.
                        // Callers cast by position.
                        return new Object[]{forumBox, channelBox};
                    }
                }
        );
        // The zipped observable is raw-typed. Its element type is known only from the BiFunction
        // above.
        subscribe(observable, response, false);
    }

    public void delete_activity_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).delete_activity_by_id(id), response);
    }

    public void publish_activity(String id, Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).publish_activity(id, args), response);
    }

    public void save_activity_draft(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).save_activity_draft(args), response);
    }

    public void get_activity_draft_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity_draft_by_id(id), response);
    }

    public void get_activity_draft(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity_draft(args), response);
    }

    public void get_activity_draft2(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity_draft2(args), response);
    }

    public void delete_activity_draft(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).delete_activity_draft(id), response);
    }

    public void attendee(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).attendee(args), response);
    }

    public void get_topic_by_id(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).get_topic_by_id(id), response);
    }

    /**
     * The body holds the id and an empty item map, while the id is also passed separately to
     * attend_meeting.
     */
    public void attend_meeting(String id, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        Map<String, Object> item = new HashMap<>();
        args.put("item", item);
        subscribe(RxHttpRequest.getApi(EVENT_API).attend_meeting(id, args), response);
    }

    public void cancel_attend_meeting(String id, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        subscribe(RxHttpRequest.getApi(EVENT_API).cancel_attend_meeting(id), response);
    }

    public void change_activity(String id, Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).change_activity(id, args), response);
    }

    public void get_my_act_activity(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(EVENT_API).get_my_act_activity(args), response);
    }

    /**
     * Sends an empty map as the summary query, as get_question_summary does for questions.
     */
    public void get_activity_summary(final ModelProxy.Response response) {
        HashMap<String, Object> map = new HashMap<>();
        subscribe(RxHttpRequest.getApi(EVENT_API).get_activity_summary(map), response);
    }

    public void get_notification_group(final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(NOTIFY_API).get_notification_group(), response);
    }

    public void get_notification(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(NOTIFY_API).get_notification(args), response);
    }

    public void put_read_notification(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(NOTIFY_API).put_read_notification(args), response);
    }

    public void put_read_all_notification(final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(NOTIFY_API).put_read_all_notification(), response);
    }

    public void get_notify_setting(final ModelProxy.Response response) {
        // Reading notification settings uses the three-argument subscribe with false, as do the
        // four setters below.
        subscribe(RxHttpRequest.getApi(NOTIFY_API).get_notify_setting(), response, false);
    }

    /**
     * Each of the four setters sends a single isEnabled flag to its own endpoint: system messages
     * here, then user messages, Q&A messages and event messages.
     */
    public void put_system_msg_notification(boolean isEnabled, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("isEnabled", isEnabled);
        subscribe(RxHttpRequest.getApi(NOTIFY_API).put_system_message(args), response, false);
    }

    public void put_user_msg_notification(boolean isEnabled, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("isEnabled", isEnabled);
        subscribe(RxHttpRequest.getApi(NOTIFY_API).put_user_message(args), response, false);
    }

    public void put_qa_msg_notification(boolean isEnabled, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("isEnabled", isEnabled);
        subscribe(RxHttpRequest.getApi(NOTIFY_API).put_qa_message(args), response, false);
    }

    public void put_events_msg_notification(boolean isEnabled, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("isEnabled", isEnabled);
        subscribe(RxHttpRequest.getApi(NOTIFY_API).put_events_message(args), response, false);
    }

    public void post_action(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BEHAVIOUR_API).post_action(args), response, false);
    }

    /**
     * The id and the action type are passed separately to delete_action. The type value is passed
     * through unchecked.
     */
    public void delete_action(String id, int type, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BEHAVIOUR_API).delete_action(id, type), response);
    }

    /**
     * Takes the same id-and-type pair as delete_action and queries the current follow state for
     * it.
     */
    public void get_user_follow_state(String id, int type, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BEHAVIOUR_API).get_user_follow_state(id, type), response);
    }

    public void get_donors(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(BEHAVIOUR_API).get_donors(id), response);
    }

    public void get_search(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(SEARCH_API).get_search(args), response);
    }

    public void get_search_hot_keyword(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(SEARCH_API).get_search_hot_keyword(args), response);
    }

    /**
     * Requests a channel token with isSharing false. get_rtm_token below builds the same map and
     * calls the same rt_token endpoint, so both return the same kind of token for a channel.
     */
    public void get_rt_token(String channelId, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("channelId", channelId);
        args.put("isSharing", false);
        subscribe(RxHttpRequest.getApi(RT_API).rt_token(args), response);
    }

    /**
     * The uid goes in the body map, while the channel id is passed as its own argument to
     * refresh_token.
     */
    public void refresh_token(String channelId, int uid, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("uid", uid);
        subscribe(RxHttpRequest.getApi(RT_API).refresh_token(channelId, args), response);
    }

    public void get_rtm_token(String channelId, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("channelId", channelId);
        args.put("isSharing", false);
        subscribe(RxHttpRequest.getApi(RT_API).rt_token(args), response);
    }

    /**
     * Differs from get_rt_token only in sending isSharing true, which is the only thing that marks
     * the token request as screen sharing.
     */
    public void get_share_screen_token(String channelId, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("channelId", channelId);
        args.put("isSharing", true);
        subscribe(RxHttpRequest.getApi(RT_API).rt_token(args), response);
    }

    public void get_channel(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).get_channel(channelId), response, false);
    }

    public void get_online_meet_user_info(String channelId, int uid, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).get_online_meet_user_info(channelId, uid), response);
    }

    /**
     * Loads the raise-hand list for a channel, then looks up the users who raised hands and
     * attaches each user to its item. On success the callback gets the List of RaisehandDto.Item,
     * not the RaisehandDto wrapper.
     */
    public void get_raisehand_list(String channelId, final ModelProxy.Response callback) {
        subscribe(RxHttpRequest.getApi(RT_API).get_raisehand(channelId), new ModelProxy.Response<RaisehandDto>() {
            @Override
            public void onSuccessful(final RaisehandDto response) {
                // A null response, null items or an empty list report success with null rather
                // than an empty list, and no user lookup is made.
                if (response == null || response.getItems() == null || response.getItems().size() == 0) {
                    callback.onSuccessful(null);
                    return;
                }
                // The items list is final so the nested callback can fill in users on the same
                // objects after the lookup returns.
                final List<RaisehandDto.Item> items = response.getItems();
                List<String> userIds = new ArrayList<>();
                for (RaisehandDto.Item item : items) {
                    userIds.add(item.getCreatorId());
                }
                // Qualified with HttpModel.this to call the enclosing model's subscribe from
                // inside the anonymous callback. All creator ids, duplicates included, go out in
                // one lookup request.
                HttpModel.this.subscribe(RxHttpRequest.getApi(BASIC_API).get_user_lookup(userIds.toArray(new String[userIds.size()])), new ModelProxy.Response<InviteUserDataDto>() {
                    @Override
                    public void onSuccessful(InviteUserDataDto response) {
                        List<InviteUserDto> users = response.getItems();
                        // If the lookup returns no user list, the raise-hand items are discarded
                        // and the caller gets null.
                        if (users == null) {
                            callback.onSuccessful(null);
                            return;
                        }
                        // For each item, the first user with an equal id is attached and the inner
                        // loop stops. For example, creators [a, b, a] with users [a] set user a on
                        // the first and third items and leave the second item's user unchanged.
                        for (RaisehandDto.Item item : items) {
                            for (InviteUserDto user : users) {
                                if (item.getCreatorId().equals(user.getId())) {
                                    item.setUser(user);
                                    break;
                                }
                            }
                        }
                        // Items whose creator was not found are still delivered, so a consumer
                        // must allow a missing user.
                        callback.onSuccessful(items);
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // If the raise-hand request fails, the user lookup never runs and only this error
                // reaches the caller.
                callback.onError(error);
            }
        });
    }

    public void start_meeting(String channelId, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        // Starts the meeting with autorefresh set to true in every call. Callers cannot turn it
        // off.
        args.put("autorefresh", true);
        subscribe(RxHttpRequest.getApi(RT_API).start_meeting(channelId, args), response);
    }

    public void close_meeting(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).close_meeting(channelId), response);
    }

    /**
     * Sends the orientation flag as isLandScape together with an empty transcodingConfig map, so
     * no transcoding options are set here.
     */
    public void start_record(String channelId, boolean LandScape, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("isLandScape", LandScape);
        Map<String, Object> transcodingConfig = new HashMap<>();
        args.put("transcodingConfig", transcodingConfig);
        subscribe(RxHttpRequest.getApi(RT_API).start_record(channelId, args), response, false);
    }

    public void end_record(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).stop_record(channelId), response, false);
    }

    public void get_record_status(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).get_record_status(channelId), response, false);
    }

    /**
     * Sends the chosen uid as mainUid. switch_camera below builds the same body and differs only
     * in the endpoint.
     */
    public void switch_record_camera(String channelId, int uid, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("mainUid", uid);
        subscribe(RxHttpRequest.getApi(RT_API).switch_record_camera(channelId, args), response, false);
    }

    public void switch_camera(String channelId, int uid, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("mainUid", uid);
        subscribe(RxHttpRequest.getApi(RT_API).switch_camera(channelId, args), response, false);
    }

    /**
     * Builds the message body. rootId is always present with a null value, and the userId and
     * userName parameters are sent as referenceUserId and referenceUserName.
     */
    public void send_message(String channelId, int type, String content, String referenceId,
                             String userId, String userName, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("content", content);
        args.put("rootId", null);
        args.put("referenceId", referenceId);
        args.put("referenceUserId", userId);
        args.put("referenceUserName", userName);
        subscribe(RxHttpRequest.getApi(RT_API).send_message(channelId, args), response);
    }

    public void get_online_audience(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).get_online_audience(channelId), response);
    }

    public void post_raisehand(String channelId, int uid, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("uid", uid);
        subscribe(RxHttpRequest.getApi(RT_API).post_raisehand(channelId, args), response);
    }

    /**
     * The pickup request carries an empty body map. The channel id and raise-hand id alone
     * identify the target.
     */
    public void post_pickup(String channelId, String raisehandId, final ModelProxy.Response response) {
        HashMap<String, Object> args = new HashMap<>();
        subscribe(RxHttpRequest.getApi(RT_API).post_pickup(channelId, raisehandId, args), response);
    }

    public void delete_pickup(String channelId, String raisehandId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).delete_pickup(channelId, raisehandId), response);
    }

    /**
     * The uploaded attachment id goes in the body as attachmentId. Removing a background below
     * uses only the background id.
     */
    public void post_virtualbackground(String id, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("attachmentId", id);
        subscribe(RxHttpRequest.getApi(RT_API).post_virtualbackground(args), response);
    }

    public void get_virtualbackground(final ModelProxy.Response response) {
        HashMap<String, Object> args = new HashMap<>();
        subscribe(RxHttpRequest.getApi(RT_API).get_virtualbackground(args), response);
    }

    public void delete_virtualbackground(String id, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).delete_virtualbackground(id), response);
    }

    public void get_user_choose_virtualbackground(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).get_user_choose_virtualbackground(channelId), response);
    }

    /**
     * Blur choice: no background id and isBokeh true, the reverse of
     * post_user_choose_virtualbackground, which sends an id and isBokeh false to the same
     * endpoint.
     */
    public void post_user_choose_blur_virtualbackground(String channelId, boolean isMirror, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("virtualBackgroundId", null);
        args.put("isBokeh", true);
        args.put("isMirror", isMirror);
        subscribe(RxHttpRequest.getApi(RT_API).post_user_choose_virtualbackground(channelId, args), response);
    }

    public void post_user_choose_virtualbackground(String channelId, String id, boolean isMirror, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("virtualBackgroundId", id);
        args.put("isBokeh", false);
        args.put("isMirror", isMirror);
        subscribe(RxHttpRequest.getApi(RT_API).post_user_choose_virtualbackground(channelId, args), response);
    }

    public void delete_user_choose_virtualbackground(String channelId, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(RT_API).delete_user_choose_virtualbackground(channelId), response);
    }

    /**
     * Starting and stopping the pull stream both send an empty map, so the channel id is the only
     * input.
     */
    public void start_pull_stream(String channelId, final ModelProxy.Response response) {
        HashMap<String, Object> args = new HashMap<>();
        subscribe(RxHttpRequest.getApi(RT_API).start_pull_stream(channelId, args), response);
    }

    public void stop_pull_stream(String channelId, final ModelProxy.Response response) {
        HashMap<String, Object> args = new HashMap<>();
        subscribe(RxHttpRequest.getApi(RT_API).stop_pull_stream(channelId, args), response);
    }

    public void get_mine_point(final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(POINT_API).get_mine_point(), response);
    }

    public void get_famous_quote(final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API).get_famous_quote(), response);
    }

    public void get_top_picks(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API).get_top_picks(args), response);
    }

    public void get_articles(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API).get_articles(args), response);
    }

    public void check_version(Map<String, Object> args, final ModelProxy.Response response) {
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API).check_version(args), response);
    }

    /**
     * Passes the url under the key url to UniversalApi.generate_url, and the caller receives
     * whatever that endpoint returns.
     */
    public void get_share_link(String url, final ModelProxy.Response response) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        subscribe(RxHttpRequest.getApi(UNIVERSAL_API).generate_url(args), response);
    }

    /**
     * Loads personalised questions and journals in parallel into a two-element array: index 0 is
     * the questions, index 1 the journals. Unlike get_meet_and_channel_by_id, one failed HTTP
     * status does not fail the whole call.
     */
    public void get_qa_and_journals(Map<String, Object> params, final ModelProxy.Response<Object[]> response) {
        // Adds the same two flags as tab 3 of get_home_page_data, writing them into the caller's
        // params map.
        params.put("needAttachment", true);
        params.put("HasRandomResult", true);

        // zip emits once, after both responses arrive. An error raised by either observable
        // itself, rather than a non-2xx status, still ends the stream with onError.
        Observable observable = Observable.zip(
                RxHttpRequest.getApi(QUES_API).get_for_you_question(params),
                RxHttpRequest.getApi(UNIVERSAL_API).get_journals(),
                new BiFunction<Response<QuesBoxListDto>, Response<JournalsDto>, Object[]>() {
                    @Override
                    public Object[] apply(Response<QuesBoxListDto> qaResponse, Response<JournalsDto> journalsResponse) throws Exception {
                        Object qaList, journals;
                        if (qaResponse.code() >= 200 && qaResponse.code() < 300) {
                            qaList = qaResponse.body();
                        } else {
                            // A non-2xx status stores the exception object from getServerException
                            // in this slot instead of throwing. For example, journals answering
                            // 500 give [QuesBoxListDto, exception], so callers must check each
                            // element's type before casting.
                            qaList = BaseHttpModel.getServerException(qaResponse.code(), qaResponse);
                        }
                        if (journalsResponse.code() >= 200 && journalsResponse.code() < 300) {
                            journals = journalsResponse.body();
                        } else {
                            journals = BaseHttpModel.getServerException(journalsResponse.code(), journalsResponse);
                        }
                        return new Object[]{qaList, journals};
                    }
                }
        );
        // The response is typed for Object[] to match what the zip function returns.
        subscribe(observable, response, false);
    }
}
