/*
 * Bound service that prepares a recorded meeting session. A client binds, registers its callbacks,
 * then calls ready with a meeting id. The service fetches the meeting and channel, stores the
 * creator and channel in RecordParams, and fetches an RTM token. It then logs the Agora RTM client
 * in with the token's uid and channel and reports readyOk or error. Incoming chat messages arrive
 * through RecordEvents and are passed to the AgoraRtmCallback; unbinding drops both callbacks, and
 * destruction tears down RTM and the shared singletons.
 */
package com.welranex.onlinemeeting.live.record;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.datamodel.http.dto.rt.ChannelBoxDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RtToken;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.onlinemeeting.live.core.Events;
import com.welranex.onlinemeeting.live.core.LivingEvents;
import com.welranex.onlinemeeting.live.core.VLog;
import com.welranex.onlinemeeting.live.rtm.AgoraRtm;
import com.welranex.onlinemeeting.live.rtm.Protocol;

import java.util.HashMap;
import java.util.Map;

public class RecordVideoService extends Service {

    private HttpModel mHttpModel;

    private String mMeetId;

    private ForumDto mMeetDto;
    private Channel mChannelDto;
    private RtToken mRtToken;

    /**
     * Client callback for readiness. It is null until addListener is called and after unbind, so
     * every use is null-checked.
     */
    private Callback mCall;

    public String getId() {
        return mMeetId;
    }

    /**
     * Must come after onCreate has built mHttpModel. Callbacks should be added before this call,
     * because results that arrive while mCall is null are dropped.
     */
    public void ready(String eventId) {
        VLog.d("ready==>");
        mMeetId = eventId;
        getBasicFromServer(eventId);
    }

    private void getBasicFromServer(String eventId) {
        Map<String, Object> params = new HashMap<>();
        params.put("includeAttendess", true);
        params.put("includeActivitySponsors", true);
        mHttpModel.get_meet_and_channel_by_id(eventId, params, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                Object[] result = (Object[]) data;
                mMeetDto = ((ForumBoxDto) result[0]).getItem();
                mChannelDto = ((ChannelBoxDto) result[1]).getChannel();
                if (mMeetDto != null && mChannelDto != null) {
                    RecordParams.getInstance().setCreator(mMeetDto.getOwner());
                    // The channel stored here is the meeting id, not the token's channel; the
                    // token's channel is used only for the login.
                    RecordParams.getInstance().setChannel(eventId);
                    RecordParams.getInstance().setChannelInfo(mChannelDto);
                    getRtToken();
                } else {
                    // A response missing either part is reported as an error, and no token is
                    // requested.
                    if (mCall != null) {
                        mCall.error(new Throwable("params failure"));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mCall != null) {
                    mCall.error(e);
                }
            }
        });
    }

    private void handleRecordEvents() {
        // Registered once in onCreate. Only Agora-sourced events are passed on, and onDestroy
        // unregisters the listener.
        RecordEvents.getInstance().registerOnEventListener(event -> {
            if (event.getSource() == Events.Event.EVENT_SOURCE_FROM_AGORA) {
                resolveAgoraEvent(event);
            }
        });
    }

    private void resolveAgoraEvent(Events.Event event) {
        int code = event.getCode();
        if (code == Events.Event.CODE_RECEIVE_MESSAGE) {
            if (mAgoraRtmCallback != null) {
                // The cast relies on CODE_RECEIVE_MESSAGE carrying a TalkMessage, as
                // RecordEvents.callReceiveTalkMessage sends.
                mAgoraRtmCallback.onMessage((Protocol.TalkMessage) event.getData()[0]);
            }
        }
    }

    public void getRtToken() {
        mHttpModel.get_rtm_token(mMeetId, new ModelProxy.Response<RtToken>() {
            @Override
            public void onSuccessful(RtToken data) {
                mRtToken = data;
                // The uid arrives as a string and must parse as an int; for example, "1024"
                // becomes 1024. A non-numeric uid throws NumberFormatException before login and
                // before readyOk.
                RecordParams.getInstance().setOwnId(Integer.parseInt(mRtToken.getUid()));

                // ownId must be stored before this call, because start reads it back from
                // RecordParams.
                start(mRtToken.getRtmToken(), mRtToken.getChannel());
                if (mCall != null)
                    mCall.readyOk(mMeetDto, mChannelDto);
            }

            @Override
            public void onError(Throwable e) {
                if (mCall != null)
                    mCall.error(e);
            }
        });
    }

    public void start(String rtmToken, String channel) {
        int ownId = RecordParams.getInstance().getOwnId();
        AgoraRtm.getInstance().loginClient(rtmToken, channel, ownId);
    }


    /**
     * Gives a local client direct access to the service object, which works only within the same
     * process.
     */
    class RecordBinder extends Binder {

        public RecordVideoService getService() {
            return RecordVideoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("OmService", "onBind=>");
        return new RecordBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("OmService", "onUnbind=>");

        // Clearing the callbacks stops events and request results from reaching a client that has
        // gone. The service and its RTM login stay until onDestroy.
        mAgoraRtmCallback = null;
        mCall = null;

        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("OmService", "onCreate=>");

        RecordParams.getInstance().init();

        // The RTM singleton gets the application context, which outlives this service.
        AgoraRtm.getInstance().init(getApplicationContext());
        RecordEvents.getInstance().init();

        mHttpModel = new HttpModel();

        handleRecordEvents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("OmService", "onStartCommand=>");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OmService", "onDestroy=>");

        AgoraRtm.getInstance().destroy();

        RecordEvents.getInstance().unregisterOnEventListener();
        RecordEvents.getInstance().destroy();
        LivingEvents.getInstance().destroy();

        // Clears shared state so that a later service starts with new RecordParams and
        // RecordEvents instances.
        RecordParams.getInstance().clear();
        mHttpModel.destroy();
    }


    public void addListener(Callback call) {
        mCall = call;
    }

    private AgoraRtmCallback mAgoraRtmCallback;

    public void addAgoraRmtListener(AgoraRtmCallback agoraRtmCallback) {
        mAgoraRtmCallback = agoraRtmCallback;
    }

    public interface AgoraRtmCallback {

        void onMessage(Protocol.TalkMessage data);
    }

    public interface Callback {
        void readyOk(ForumDto meetDto, Channel channelDto);

        void error(Throwable cause);
    }
}
