// Stand-in for the Agora RTM 1.x SDK (io.agora.rtm), which no registry serves: a client of the in-memory service (hub.RtmHub).
package io.agora.rtm;

import android.content.Context;

import io.agora.rtm.hub.RtmHub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Logs a user id in to the service, sends peer messages and makes channels. Answers and messages
 * arrive on the service's callback thread. When another client logs in with the same user id,
 * this one is told (state 5, reason 7) and is logged out.
 */
public class RtmClient {

    private final RtmClientListener mListener;
    private String mUserId;

    final RtmHub.Client mHubClient = new RtmHub.Client() {
        @Override
        public void onPeerMessage(String fromUserId, String text) {
            mListener.onMessageReceived(text(text), fromUserId);
        }

        @Override
        public void onTakenOver() {
            synchronized (RtmClient.this) {
                mUserId = null;
            }
            mListener.onConnectionStateChanged(5, 7);
        }
    };

    private RtmClient(RtmClientListener listener) {
        mListener = listener;
    }

    /**
     * Context and appId are ignored here, so any App ID works in this stub; the SDK uses the App
     * ID to reach its project.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (listener == null) {
            throw new IllegalArgumentException("A client listener is required");
        }
        return new RtmClient(listener);
    }

    /**
     * The token is never checked in this stub, unlike the SDK, which authenticates with it when
     * the project requires tokens.
     */
    public synchronized void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.trim().isEmpty() || userId.length() > 64) {
            fail(callback, 3, "invalid user id");
            return;
        }
        if (mUserId != null) {
            fail(callback, 8, "already logged in");
            return;
        }
        mUserId = userId;
        RtmHub.login(userId, mHubClient);
        // Only CONNECTED is reported here; the SDK first reports CONNECTING before CONNECTED.
        RtmHub.post(() -> mListener.onConnectionStateChanged(3, 2));
        succeed(callback, null);
    }

    public synchronized void logout(ResultCallback<Void> callback) {
        if (mUserId == null) {
            fail(callback, 101, "not logged in");
            return;
        }
        RtmHub.logout(mUserId, mHubClient);
        mUserId = null;
        RtmHub.post(() -> mListener.onConnectionStateChanged(1, 8));
        succeed(callback, null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty() || channelId.length() > 64 || listener == null) {
            return null;
        }
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public synchronized void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (mUserId == null) {
            fail(callback, 102, "not logged in");
            return;
        }
        int result = RtmHub.sendToPeer(mUserId, peerId, message.getText(), options != null && options.enableOfflineMessaging);
        if (result == 0) {
            succeed(callback, null);
        } else {
            fail(callback, result, result == 5 ? "the peer is offline; the message is kept for them" : "the peer is offline");
        }
    }

    public synchronized void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        if (mUserId == null) {
            fail(callback, 102, "not logged in");
            return;
        }
        Map<String, Boolean> status = new LinkedHashMap<>();
        for (String id : peerIds) {
            status.put(id, RtmHub.isOnline(id));
        }
        succeed(callback, status);
    }

    synchronized String userId() {
        return mUserId;
    }

    static RtmMessage text(String text) {
        RtmMessage message = new RtmMessage();
        message.setText(text);
        return message;
    }

    static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            RtmHub.post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            final ErrorInfo error = new ErrorInfo(code, description);
            RtmHub.post(() -> callback.onFailure(error));
        }
    }
}
