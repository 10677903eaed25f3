// Stand-in for the Agora RTM 1.x SDK (io.agora.rtm), which no registry serves: a channel of the in-memory service (hub.RtmHub).
package io.agora.rtm;

import io.agora.rtm.hub.RtmHub;

/**
 * A channel message reaches every other member; joining and leaving are told to the members, and
 * the member count to all of them.
 */
public class RtmChannel {

    private final RtmClient mClient;
    private final String mId;
    private final RtmChannelListener mListener;
    private String mUserId;

    private final RtmHub.Member mMember = new Member();

    private class Member implements RtmHub.Member, RtmHub.Owned {
        @Override
        public String userId() {
            return mUserId;
        }

        @Override
        public void onMessage(String fromUserId, String text) {
            // Every message arrives here as text, so onImageMessageReceived and
            // onFileMessageReceived are never called in this stub, unlike the SDK, which delivers
            // image and file messages through them.
            mListener.onMessageReceived(RtmClient.text(text), new RtmChannelMember(fromUserId, mId));
        }

        @Override
        public void onJoined(String userId) {
            mListener.onMemberJoined(new RtmChannelMember(userId, mId));
        }

        @Override
        public void onLeft(String userId) {
            mListener.onMemberLeft(new RtmChannelMember(userId, mId));
        }

        @Override
        public void onCount(int count) {
            mListener.onMemberCountUpdated(count);
        }

        @Override
        public RtmHub.Client owner() {
            return mClient.mHubClient;
        }
    }

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        mClient = client;
        mId = id;
        mListener = listener;
    }

    public String getId() {
        return mId;
    }

    public synchronized void join(ResultCallback<Void> callback) {
        String userId = mClient.userId();
        if (userId == null) {
            RtmClient.fail(callback, 102, "not logged in");
            return;
        }
        if (mUserId != null) {
            RtmClient.fail(callback, 2, "already in the channel");
            return;
        }
        mUserId = userId;
        RtmHub.join(mId, mMember);
        RtmClient.succeed(callback, null);
    }

    public synchronized void leave(ResultCallback<Void> callback) {
        if (mUserId == null) {
            RtmClient.fail(callback, 101, "not in the channel");
            return;
        }
        RtmHub.leave(mId, mMember);
        mUserId = null;
        RtmClient.succeed(callback, null);
    }

    public synchronized void release() {
        if (mUserId != null) {
            leave(null);
        }
    }

    public synchronized void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (mUserId != null && RtmHub.sendToChannel(mId, mMember, message.getText())) {
            RtmClient.succeed(callback, null);
        } else {
            RtmClient.fail(callback, 5, "not in the channel");
        }
    }
}
