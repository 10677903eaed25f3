/*
 * Wraps one RTM client and one joined channel to exchange signalling, control and chat messages
 * for a live session. Calls must come in order: init creates the client once, loginClient logs in
 * under a channel_uid id, and only a successful login runs joinChannel. Both send methods return
 * early until a channel object exists. Peer and channel messages take one path: recMessageFromP2P
 * parses the text with Protocol and hands each message type to a LivingEvents callback. Mute
 * commands, sent or received, also update the shared ChannelAttributes held in LivingParams.
 * destroy leaves and releases the channel, then logs out.
 */
package com.welranex.onlinemeeting.live.rtm;

import android.content.Context;

import com.welranex.core.Constants;
import com.welranex.core.log.SLog;
import com.welranex.onlinemeeting.live.core.LivingEvents;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VLog;
import com.welranex.onlinemeeting.live.record.RecordEvents;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RTM 只负责信令和普通消息互通.
 */
public class AgoraRtm {
    /**
     * Set only by init and null until then, or if createInstance threw; loginClient and
     * queryOnlineMembers dereference it without a check, so init must succeed first.
     */
    private RtmClient mRtmClient;
    /**
     * volatile so a thread that reads a non-null INSTANCE outside the lock sees a fully
     * constructed object.
     */
    private volatile static AgoraRtm INSTANCE = null;

    private AgoraRtm() {
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static AgoraRtm getInstance() {
        if (INSTANCE == null) {
            synchronized (AgoraRtm.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgoraRtm();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns early once a client exists, so repeated calls keep the first client and its
     * listener.
     */
    public void init(Context context) {
        if (mRtmClient != null) {
            return;
        }

        // If createInstance throws, the stack trace is printed and mRtmClient stays null, so a
        // later init call tries again.
        try {
            mRtmClient = RtmClient.createInstance(context.getApplicationContext(),
                    Constants.AGORA_APP_ID, new RtmClientListener() {
                        @Override
                        public void onConnectionStateChanged(final int state, final int reason) {
                            SLog.d("RtmClient onConnectionStateChanged:%d, %d", state, reason);
                        }

                        @Override
                        public void onMessageReceived(final RtmMessage message, final String peerId) {
                            VLog.d("收到点对点消息");
                            // Peer text messages take the same parse-and-dispatch path as channel
                            // messages, with the sender's peer id as the account.
                            recMessageFromP2P(peerId, message.getText());
                        }

                        @Override
                        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
                        }

                        @Override
                        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
                        }

                        @Override
                        public void onMediaUploadingProgress(RtmMediaOperationProgress roomMediaOperationProgress, long l) {

                        }

                        @Override
                        public void onMediaDownloadingProgress(RtmMediaOperationProgress roomMediaOperationProgress, long l) {

                        }

                        @Override
                        public void onTokenExpired() {

                        }

                        @Override
                        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The RTM user id comes from getId, e.g. channel "room1" and uid 7 give "room1_7". The channel
     * is joined only from the success callback, so joining always follows a finished login; a
     * failure is only logged and nothing retries.
     */
    public void loginClient(String userAccount, final String channel, int uid) {
        mRtmClient.login(userAccount, getId(channel, uid), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                VLog.d("Rtm sdk login success!");
                joinChannel(channel);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                VLog.w("Rtm sdk login failure, errorInfo:" + errorInfo.getErrorDescription());
            }
        });
    }

    /**
     * Set by joinChannel; the send methods skip their work while it is null, and
     * sendControlMessageFromP2P takes the channel name for peer ids from it.
     */
    private RtmChannel mRtmChannel;

    /**
     * Rtm 加入频道, 收发频道消息.
     *
     * @param channelName 频道名
     */
    public void joinChannel(String channelName) {
        // A RuntimeException from createChannel or join is logged and swallowed; if createChannel
        // throws, mRtmChannel keeps its earlier value.
        try {
            mRtmChannel = mRtmClient.createChannel(channelName, new RtmChannelListener() {
                @Override
                public void onMemberCountUpdated(int i) {
                    VLog.d("onMemberCountUpdated:" + i);
                    LivingEvents.getInstance().callOnRtmMemberCountChanged(i);
                }

                @Override
                public void onAttributesUpdated(List<RtmChannelAttribute> list) {

                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
                    VLog.d("收到频道消息");
                    // Channel messages are dispatched with the member's user id as the account,
                    // exactly like peer messages.
                    recMessageFromP2P(rtmChannelMember.getUserId(), rtmMessage.getText());
                }

                @Override
                public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

                }

                @Override
                public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

                }

                @Override
                public void onMemberJoined(RtmChannelMember rtmChannelMember) {

                }

                @Override
                public void onMemberLeft(RtmChannelMember rtmChannelMember) {

                }
            });

            mRtmChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    VLog.d("Rtm join channel success!");
                    // A successful join replaces the attributes with a fresh instance, so muteAll
                    // is false and the per-user list is empty until something refills it.
                    LivingParams.getInstance().setChannelAttributes(new ChannelAttributes()); // fresh the channel attributes.
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    VLog.d("Rtm join channel failure, errorInfo:" + errorInfo.getErrorDescription());
                }
            });
        } catch (RuntimeException e) {
            VLog.w("Rtm join channel error:" + e.getMessage());
        }
    }

    /**
     * Builds the RTM user id as channel, underscore, uid, e.g. "room1", 7 gives "room1_7"; the
     * result matches generateUserIdByChannelAndUid for the same inputs.
     */
    public String getId(String channel, int uid) {
        return String.format("%s_%d", channel, uid);
    }

    /**
     * 主讲端控制学生端禁音禁画.
     */
    public void sendControlMessageFromP2P(int student, String action, int muteValue) {
        // No joined channel means no send; the target id is rebuilt from the channel name and the
        // student uid, e.g. "room1" and 7 give "room1_7".
        if (mRtmChannel == null) return;
        String userId = getId(mRtmChannel.getId(), student);

        RtmMessage message = mRtmClient.createMessage();
        message.setText(Protocol.createControlMessage(action, muteValue));

        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        sendMessageOptions.enableOfflineMessaging = true;

        // store the channel attributes.
        ChannelAttributes channelAttributes = LivingParams.getInstance().getChannelAttributes();
        // Local state is updated before sending and whatever the send result; muteValue 1 records
        // muted, any other value unmuted, and an unrecognised action updates nothing but is still
        // sent.
        switch (action) {
            case Protocol.CMD_MUTE_AUDIO:
                channelAttributes.muteOneAudio(userId, muteValue == 1 ? true : false);
                break;
            case Protocol.CMD_MUTE_SCREEN:
                channelAttributes.muteOneShareScreen(userId, muteValue == 1 ? true : false);
                break;
            case Protocol.CMD_MUTE_VIDEO:
                channelAttributes.muteOneVideo(userId, muteValue == 1 ? true : false);
                break;
        }

        // The send result is only logged, so a failed send leaves the local attributes already
        // changed.
        mRtmClient.sendMessageToPeer(userId, message, sendMessageOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                VLog.d("sendMessageToPeer onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                VLog.d("sendMessageToPeer onFailure");
            }
        });
    }

    /**
     * Broadcasts a control command to every channel member; only CMD_MUTE_ALL changes local state,
     * setting muteAll to true for muteValue 1 and false otherwise.
     */
    public void sendChannelMessage(String action, int muteValue) {
        if (mRtmChannel == null) return;
        RtmMessage message = mRtmClient.createMessage();
        message.setText(Protocol.createControlMessage(action, muteValue));
        SendMessageOptions options = new SendMessageOptions();
        options.enableOfflineMessaging = true;

        // store all mute.
        ChannelAttributes channelAttributes = LivingParams.getInstance().getChannelAttributes();
        if (action.equals(Protocol.CMD_MUTE_ALL)) {
            channelAttributes.setMuteAll(muteValue == 1 ? true : false);
        }

        // As with peer sends, the result is only logged and the local muteAll flag has already
        // changed.
        mRtmChannel.sendMessage(message, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                VLog.d("sendMessage onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                VLog.d("sendMessageToPeer onFailure");
            }
        });
    }

    /**
     * A null parse result, for text Protocol cannot turn into a message, drops it. Each recognised
     * type goes to one LivingEvents callback, and talk messages also go to RecordEvents.
     */
    public void recMessageFromP2P(String account, String message) {
        VLog.d("Message received from " + account + " Message: " + message);
        Protocol.Message msg = Protocol.parseMessage(account, message);
        if (msg == null) {
            return;
        }

        // 控制指令, 禁画禁音
        if (msg instanceof Protocol.ControlMessage) {
            // store the channel attributes.
            ChannelAttributes channelAttributes = LivingParams.getInstance().getChannelAttributes();
            // A received control command targets this client, so the mute state is stored under
            // the local user account from LivingParams, not under the sender's id.
            String userAccount = LivingParams.getInstance().getUserAccount();

            Protocol.ControlMessage controlMessage = ((Protocol.ControlMessage) msg);
            switch (controlMessage.getType()) {
                case Protocol.CMD_MUTE_AUDIO:
                    // Value 1 records audio muted and closes the microphone; any other value
                    // records it unmuted and opens it.
                    if (controlMessage.getValue() == 1) {
                        channelAttributes.muteOneAudio(userAccount, true);
                        LivingEvents.getInstance().callOpenMic(false, true);
                    } else {
                        channelAttributes.muteOneAudio(userAccount, false);
                        LivingEvents.getInstance().callOpenMic(true, true);
                    }
                    break;
                case Protocol.CMD_MUTE_SCREEN:
                    // Sharing opens only for value 0, while the attribute is marked muted only for
                    // value 1; any other value closes sharing and records it unmuted.
                    LivingEvents.getInstance().callOpenShareScreen(controlMessage.getValue() == 0 ? true : false, true);
                    channelAttributes.muteOneShareScreen(userAccount, controlMessage.getValue() == 1);
                    break;
                case Protocol.CMD_MUTE_VIDEO:
                    if (controlMessage.getValue() == 1) {
                        channelAttributes.muteOneVideo(userAccount, true);
                        LivingEvents.getInstance().callOpenVideo(false, true);
                    } else {
                        channelAttributes.muteOneVideo(userAccount, false);
                        LivingEvents.getInstance().callOpenVideo(true, true);
                    }
                    break;
                case Protocol.CMD_MUTE_ALL:
                    // Mute-all acts only on the microphone, with value 1 closing it and other
                    // values opening it, and then sets the global muteAll flag.
                    if (controlMessage.getValue() == 1) {
                        LivingEvents.getInstance().callOpenMic(false, true);
                    } else {
                        LivingEvents.getInstance().callOpenMic(true, true);
                    }
                    channelAttributes.setMuteAll(controlMessage.getValue() == 1 ? true : false);
                    break;
            }

        } else if (msg instanceof Protocol.TalkMessage) {
            // 聊天消息
            Protocol.TalkMessage talkMessage = (Protocol.TalkMessage) msg;
            // Chat messages go to both the live events and the record events, so both listeners
            // see every message.
            LivingEvents.getInstance().callReceiveTalkMessage(talkMessage);
            RecordEvents.getInstance().callReceiveTalkMessage(talkMessage);
        } else if (msg instanceof Protocol.OnlineCountMessage) {
            // 在线人数
            Protocol.OnlineCountMessage onlineCountMessage = (Protocol.OnlineCountMessage) msg;
            LivingEvents.getInstance().callReceiveOnlineCountMessage(onlineCountMessage);
        } else if (msg instanceof Protocol.EntryLeaveMessage) {
            // 进出房间
            Protocol.EntryLeaveMessage entryLeaveMessage = (Protocol.EntryLeaveMessage) msg;
            LivingEvents.getInstance().callReceiveEntryLeaveMessage(entryLeaveMessage);
        } else if (msg instanceof Protocol.RaisehandMessage) {
            // 请求连麦.
            Protocol.RaisehandMessage raisehandMessage = (Protocol.RaisehandMessage) msg;
            LivingEvents.getInstance().callReceiveRaiseHandMessage(raisehandMessage);
        } else if (msg instanceof Protocol.PickupHandMessage) {
            // 主讲端接受举手
            Protocol.PickupHandMessage pickupHandMessage = (Protocol.PickupHandMessage) msg;
            LivingEvents.getInstance().callReceivePickupHandMessage(pickupHandMessage);
        } else if (msg instanceof Protocol.CancelRaisehandMessage) {
            // 取消举手
            Protocol.CancelRaisehandMessage raisehandMessage = (Protocol.CancelRaisehandMessage) msg;
            LivingEvents.getInstance().callReceiveCancelPickupHandMessage(raisehandMessage);
        } else if (msg instanceof Protocol.EndRaisehandMessage) {
            // 学生端接受挂断通知
            Protocol.EndRaisehandMessage endRaisehandMessage = (Protocol.EndRaisehandMessage) msg;
            LivingEvents.getInstance().callReceiveEndRaisehandMessage(endRaisehandMessage);
        } else if (msg instanceof Protocol.PullStreamStatusChangedMessage) {
            // 主讲通知音视频流变化.
            Protocol.PullStreamStatusChangedMessage pullStreamStatusChangedMessage = (Protocol.PullStreamStatusChangedMessage) msg;
            LivingEvents.getInstance().callReceivePullStreamStatusChangedMessage(pullStreamStatusChangedMessage);
        }
    }

    /**
     * Called only when the query succeeds; on failure the RTM callback is empty and this listener
     * is never called.
     */
    public interface OnQueryOnlineMembersListener {
        void onSuccess(Set<String> onlineIds);
    }

    /**
     * 查询在线成员.
     *
     * @param listener 成功回调, onlineIds 在线成员 id 列表.
     * @param ids      所有成员 id 列表.
     */
    public void queryOnlineMembers(final OnQueryOnlineMembersListener listener, final Set<String> ids) {
        // Keeps only ids whose map entry is true; ids missing from the map or mapped to false
        // count as offline, e.g. ids {a, b, c} with map {a: true, b: false} give {a}.
        mRtmClient.queryPeersOnlineStatus(ids, new ResultCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> map) {
                final Set<String> onlineIds = new HashSet<String>();
                for (String id : ids) {
                    if (map.get(id) != null && map.get(id)) {
                        onlineIds.add(id);
                    }
                }
                listener.onSuccess(onlineIds);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Static form of getId that needs no instance; it joins channel and uid with an underscore,
     * e.g. "room1", 7 gives "room1_7".
     */
    public static String generateUserIdByChannelAndUid(String channel, int uid) {
        return channel + "_" + uid;
    }

    /**
     * Leave and logout get null callbacks, so their results are ignored. The fields are not reset,
     * so a later init returns without creating a client and mRtmChannel still refers to the
     * released channel.
     */
    public void destroy() {
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
        }


        if (mRtmClient != null) {
            mRtmClient.logout(null);
        }
    }

}
