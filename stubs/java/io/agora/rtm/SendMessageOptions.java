// Stand-in for the Agora RTM 1.x SDK (io.agora.rtm), which no registry serves: how a message is sent.
package io.agora.rtm;

public class SendMessageOptions {
    /** A peer message to a user who is not logged in is kept for them until they log in. */
    public boolean enableOfflineMessaging;
}
