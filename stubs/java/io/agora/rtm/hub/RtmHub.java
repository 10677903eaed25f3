// Stand-in for the Agora RTM 1.x service itself, which no registry serves: logged-in users, channels and kept messages, in memory.
package io.agora.rtm.hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service the SDK stand-in (io.agora.rtm) talks to. It names no Android type, so that every
 * client in the process, the app's and a server's, can share this one copy (tests keep its
 * package out of Robolectric's sandbox). Everything it tells a client runs on one callback
 * thread, in order, as the SDK's callbacks do.
 */
public final class RtmHub {

    /** A logged-in user as the service sees it. */
    public interface Client {
        void onPeerMessage(String fromUserId, String text);

        /** Another login took this user id over. */
        void onTakenOver();
    }

    /** A user in a channel as the service sees it. */
    public interface Member {
        String userId();

        void onMessage(String fromUserId, String text);

        void onJoined(String userId);

        void onLeft(String userId);

        void onCount(int count);
    }

    private static final Map<String, Client> ONLINE = new HashMap<>();
    private static final Map<String, List<Member>> CHANNELS = new HashMap<>();
    private static final Map<String, List<String[]>> KEPT = new LinkedHashMap<>();
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtm-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private RtmHub() {
    }

    public static void post(Runnable callback) {
        CALLBACKS.execute(callback);
    }

    /** Logs the user in on this client, taking the id over from another client; the messages kept for them follow. */
    public static synchronized void login(String userId, final Client client) {
        final Client previous = ONLINE.put(userId, client);
        if (previous != null && previous != client) {
            leaveAll(previous);
            post(previous::onTakenOver);
        }
        List<String[]> kept = KEPT.remove(userId);
        if (kept != null) {
            for (final String[] message : kept) {
                post(() -> client.onPeerMessage(message[0], message[1]));
            }
        }
    }

    public static synchronized void logout(String userId, Client client) {
        if (ONLINE.get(userId) == client) {
            ONLINE.remove(userId);
        }
        leaveAll(client);
    }

    public static synchronized boolean isOnline(String userId) {
        return ONLINE.containsKey(userId);
    }

    /** @return 0 delivered, 5 kept until the peer logs in, 3 not delivered (the peer is offline) */
    public static synchronized int sendToPeer(final String fromUserId, String toUserId, final String text, boolean keepIfOffline) {
        final Client peer = ONLINE.get(toUserId);
        if (peer != null) {
            post(() -> peer.onPeerMessage(fromUserId, text));
            return 0;
        }
        if (keepIfOffline) {
            List<String[]> kept = KEPT.get(toUserId);
            if (kept == null) {
                KEPT.put(toUserId, kept = new ArrayList<>());
            }
            kept.add(new String[]{fromUserId, text});
            return 5;
        }
        return 3;
    }

    public static synchronized void join(String channel, final Member member) {
        List<Member> members = CHANNELS.get(channel);
        if (members == null) {
            CHANNELS.put(channel, members = new ArrayList<>());
        }
        final String userId = member.userId();
        for (final Member other : members) {
            post(() -> other.onJoined(userId));
        }
        members.add(member);
        counted(members);
    }

    public static synchronized void leave(String channel, Member member) {
        List<Member> members = CHANNELS.get(channel);
        if (members == null || !members.remove(member)) {
            return;
        }
        final String userId = member.userId();
        for (final Member other : members) {
            post(() -> other.onLeft(userId));
        }
        if (members.isEmpty()) {
            CHANNELS.remove(channel);
        } else {
            counted(members);
        }
    }

    /** To every other member of the channel; false when the sender is not in it. */
    public static synchronized boolean sendToChannel(String channel, Member from, final String text) {
        List<Member> members = CHANNELS.get(channel);
        if (members == null || !members.contains(from)) {
            return false;
        }
        final String fromUserId = from.userId();
        for (final Member other : members) {
            if (other != from) {
                post(() -> other.onMessage(fromUserId, text));
            }
        }
        return true;
    }

    private static void leaveAll(Client client) {
        for (Map.Entry<String, List<Member>> e : new ArrayList<>(CHANNELS.entrySet())) {
            for (Member member : new ArrayList<>(e.getValue())) {
                if (member instanceof Owned && ((Owned) member).owner() == client) {
                    leave(e.getKey(), member);
                }
            }
        }
    }

    /** A member that leaves its channels when its client logs out or is taken over. */
    public interface Owned {
        Client owner();
    }

    private static void counted(List<Member> members) {
        final int count = members.size();
        for (final Member member : members) {
            post(() -> member.onCount(count));
        }
    }
}
