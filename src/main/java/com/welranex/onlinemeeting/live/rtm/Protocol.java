/*
 * Builds and parses the JSON text exchanged over a real-time messaging channel.
 * createControlMessage turns a type/value pair into a JSON object string. parseMessage reads an
 * incoming string and fills one Message subclass by reading named keys: on the topic "sys_00001"
 * it picks a class from the integer payloadType 1 to 7, and on any other topic it builds a
 * TalkMessage when "type" is an integer, otherwise a ControlMessage. Parse errors are printed and
 * produce null, so callers must check for null and test the returned subclass with instanceof.
 */
package com.welranex.onlinemeeting.live.rtm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol {
    /**
     * Command names kept as plain strings; createControlMessage accepts any string as its type, so
     * nothing in this class limits the type to these four.
     */
    public static final String CMD_MUTE_ALL = "MUTE_ALL";
    public static final String CMD_MUTE_AUDIO = "MUTE_AUDIO";
    public static final String CMD_MUTE_VIDEO = "MUTE_VIDEO";
    public static final String CMD_MUTE_SCREEN = "MUTE_SCREEN";

    /**
     * Empty common base that lets parseMessage return every kind through one type; the caller
     * tells the kinds apart only by their runtime class.
     */
    public static class Message {

    }

    /**
     * Built by the last branch of parseMessage from a string "type" and an int "value", the same
     * two keys that createControlMessage writes.
     */
    public static class ControlMessage extends Message {
        /**
         * ENABLE and DISABLE are the values meant for the value field; value starts at ENABLE, so
         * an instance whose setValue was never called reads as enabled.
         */
        public static final int ENABLE = 0;
        public static final int DISABLE = 1;

        /**
         * Stays null until setType is called; parseMessage always sets it from the JSON "type"
         * string.
         */
        private String type = null;
        private int value = ENABLE;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /*聊天消息*/
    public static class TalkMessage extends Message {
         /**
          * An int here, unlike ControlMessage's string type: parseMessage picks this class exactly
          * when the JSON "type" value is an Integer.
          */
         private int type;
         private String messageId;
         private String userId;
         private String content;
         /**
          * referenceId, referenceUserId, referenceUserName and userName may be null on a parsed
          * message, because parseMessage stores null when the key is missing or holds JSON null.
          */
         private String referenceId;
         private String referenceUserId;
         private String referenceUserName;
         private String userName;
         /**
          * Kept as the raw text from the JSON; nothing in this class parses it as a time.
          */
         private String creationTime;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getReferenceUserName() {
            return referenceUserName;
        }

        public void setReferenceUserName(String referenceUserName) {
            this.referenceUserName = referenceUserName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public String getReferenceUserId() {
            return referenceUserId;
        }

        public void setReferenceUserId(String referenceUserId) {
            this.referenceUserId = referenceUserId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getCreationTime() {
            return creationTime;
        }

        public void setCreationTime(String creationTime) {
            this.creationTime = creationTime;
        }
    }

    /*出入场事件*/
    public static class EntryLeaveMessage extends Message {
        /**
         * Filled by parseMessage for payloadType 1 on the system topic, so a parsed instance
         * always holds 1 here.
         */
        private int payloadType;
        /**
         * Numeric id read with getInt, kept next to the string userId; both keys must be present
         * for parsing to succeed.
         */
        private int uid;
        private boolean isOnline;
        private int reason;
        private int eventType;
        private int duration;
        private String userId;
        /**
         * Declared as Object, but parseMessage stores the String returned by getString.
         */
        private Object content;
        private String userName;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public boolean isIsOnline() {
            return isOnline;
        }

        public void setIsOnline(boolean isOnline) {
            this.isOnline = isOnline;
        }

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }
    }

    /*在线人数*/
    public static class OnlineCountMessage extends Message {
        /**
         * Filled by parseMessage for payloadType 2; every count below is a required int key of the
         * JSON.
         */
        private int totalOnlineAudience;
        private int totalOnlineBroadcaster;
        private int payloadType;
        private int eventType;
        private int totalUser;
        private int totalViewCount;
        /**
         * parseMessage copies the JSON array into a fresh int array; the setter keeps the
         * reference it is given and the getter returns it, so changes made to the returned array
         * show up in this message.
         */
        private int[] connectedUids;

        public int getTotalOnlineAudience() {
            return totalOnlineAudience;
        }

        public void setTotalOnlineAudience(int totalOnlineAudience) {
            this.totalOnlineAudience = totalOnlineAudience;
        }

        public int getTotalOnlineBroadcaster() {
            return totalOnlineBroadcaster;
        }

        public void setTotalOnlineBroadcaster(int totalOnlineBroadcaster) {
            this.totalOnlineBroadcaster = totalOnlineBroadcaster;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public int getTotalUser() {
            return totalUser;
        }

        public void setTotalUser(int totalUser) {
            this.totalUser = totalUser;
        }

        public int getTotalViewCount() {
            return totalViewCount;
        }

        public void setTotalViewCount(int totalViewCount) {
            this.totalViewCount = totalViewCount;
        }

        public int[] getConnectedUids() {
            return connectedUids;
        }

        public void setConnectedUids(int[] connectedUids) {
            this.connectedUids = connectedUids;
        }
    }

    /**组织一个控制消息 */
    public static final String createControlMessage(String type, int value) {
        // Example: createControlMessage("MUTE_AUDIO", ControlMessage.DISABLE) yields an object
        // with "type" "MUTE_AUDIO" and "value" 1; JSONObject does not promise the order of the
        // keys in the text.
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", type);
            msg.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg.toString();
    }

    /**解析一个消息 */
    public static final Message parseMessage(String topic, String msgStr) {
        try {
            // Malformed text makes the constructor throw JSONException, which the catch below
            // turns into a null result.
            JSONObject msg = new JSONObject(msgStr);
            // The topic is checked for null before equals; only the exact topic "sys_00001"
            // reaches the payloadType dispatch, and all other topics, null included, go to the
            // talk/control branches.
            if(topic != null && topic.equals("sys_00001")){
                // get throws when payloadType is missing, which ends in the catch; a value that is
                // present but not an Integer (for example 1.5 or the string "1") skips the
                // dispatch and reaches the final return null.
                if(msg.get("payloadType") != null && msg.get("payloadType") instanceof Integer) {
                    // The instanceof test above guarantees an Integer, so this unboxing cannot
                    // throw.
                    int payloadType = (int) msg.get("payloadType");
                    // In every branch below, each key is read with getInt, getString or
                    // getBoolean, which throw when it is missing; one absent key makes the whole
                    // call return null rather than a partly filled object.
                    if(payloadType == 1){
                        /*出入场消息*/
                        EntryLeaveMessage rmsg = new EntryLeaveMessage();
                        // Re-reading payloadType with getInt gives the same number already
                        // matched, so the stored value always equals the branch taken.
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setUid(msg.getInt("uid"));
                        rmsg.setIsOnline(msg.getBoolean("isOnline"));
                        rmsg.setReason(msg.getInt("reason"));
                        rmsg.setDuration(msg.getInt("duration"));
                        rmsg.setUserId(msg.getString("userId"));
                        rmsg.setContent(msg.getString("content"));
                        rmsg.setUserName(msg.getString("userName"));
                        rmsg.setEventType(msg.getInt("eventType"));
                        return rmsg;
                    } else if(payloadType == 2){
                        /*在线人数消息*/
                        OnlineCountMessage rmsg = new OnlineCountMessage();
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setTotalOnlineAudience(msg.getInt("totalOnlineAudience"));
                        rmsg.setTotalOnlineBroadcaster(msg.getInt("totalOnlineBroadcaster"));
                        rmsg.setTotalViewCount(msg.getInt("totalViewCount"));
                        rmsg.setTotalUser(msg.getInt("totalUser"));

                        rmsg.setEventType(msg.getInt("eventType"));
                        // "connectedUids" must be a JSON array; an empty array gives a zero-length
                        // int array, and [3, 7] gives {3, 7}. An element that cannot be read as an
                        // int throws and the result is null.
                        JSONArray arr = msg.getJSONArray("connectedUids");
                        int[] connectedUids = new int[arr.length()];
                        for (int i=0;i<arr.length();i++){
                            connectedUids[i] = arr.getInt(i);
                        }
                        rmsg.setConnectedUids(connectedUids);

                        return rmsg;
                    } else if(payloadType == 3){
                        /*举手*/
                        RaisehandMessage rmsg = new RaisehandMessage();
                        rmsg.setUid(msg.getInt("uid"));
                        rmsg.setUserId(msg.getString("userId"));
                        rmsg.setRaisehandId(msg.getString("raisehandId"));
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setEventType(msg.getInt("eventType"));
                        return rmsg;
                    } else if(payloadType == 4){
                        /*同意上麦*/
                        PickupHandMessage rmsg = new PickupHandMessage();
                        rmsg.setUid(msg.getInt("uid"));
                        rmsg.setUserId(msg.getString("userId"));
                        rmsg.setRaisehandId(msg.getString("raisehandId"));
                        rmsg.setPickupUserId(msg.getString("pickupUserId"));
                        rmsg.setExpiredTime(msg.getString("expiredTime"));
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setEventType(msg.getInt("eventType"));
                        return rmsg;
                    } else if(payloadType == 5){
                        /*取消举手*/
                        CancelRaisehandMessage rmsg = new CancelRaisehandMessage();
                        rmsg.setUid(msg.getInt("uid"));
                        rmsg.setUserId(msg.getString("userId"));
                        rmsg.setRaisehandId(msg.getString("raisehandId"));
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setEventType(msg.getInt("eventType"));
                        return rmsg;
                    } else if(payloadType == 6){
                        /*结束连麦*/
                        EndRaisehandMessage rmsg = new EndRaisehandMessage();
                        rmsg.setUid(msg.getInt("uid"));
                        rmsg.setUserId(msg.getString("userId"));
                        rmsg.setRaisehandId(msg.getString("raisehandId"));
                        rmsg.setConnected(msg.getBoolean("isConnected"));
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setEventType(msg.getInt("eventType"));
                        return rmsg;
                    } else if(payloadType == 7){
                        /*拉流状态变化*/
                        PullStreamStatusChangedMessage rmsg = new PullStreamStatusChangedMessage();
                        rmsg.setPayloadType(msg.getInt("payloadType"));
                        rmsg.setEventType(msg.getInt("eventType"));
                        rmsg.setStatus(msg.getString("status"));
                        rmsg.setChannelId(msg.getString("channelId"));
                        rmsg.setPlayerId(msg.getString("playerId"));
                        rmsg.setPlayerUid(msg.getInt("playerUid"));
                        return rmsg;
                    }
                    // An integer payloadType outside 1 to 7 is not an error: the method returns
                    // null without printing anything.
                    return null;
                }
            } else if(msg.get("type") != null && msg.get("type") instanceof Integer) {
                TalkMessage rmsg = new TalkMessage();
                // messageId, userId, content and creationTime are required; a missing one throws
                // and the result is null.
                rmsg.setType(msg.getInt("type"));
                rmsg.setMessageId(msg.getString("messageId"));
                rmsg.setUserId(msg.getString("userId"));
                rmsg.setContent(msg.getString("content"));
                rmsg.setCreationTime(msg.getString("creationTime"));
                // isNull is true both for a missing key and for JSON null, so these four optional
                // fields become null instead of making the parse fail.
                if(msg.isNull("referenceId")){
                    rmsg.setReferenceId(null);
                }else {
                    rmsg.setReferenceId(msg.getString("referenceId"));
                }
                if(msg.isNull("referenceUserId")){
                    rmsg.setReferenceUserId(null);
                }else {
                    rmsg.setReferenceUserId(msg.getString("referenceUserId"));
                }
                if(msg.isNull("referenceUserName")){
                    rmsg.setReferenceUserName(null);
                }else {
                    rmsg.setReferenceUserName(msg.getString("referenceUserName"));
                }
                if(msg.isNull("userName")){
                    rmsg.setUserName(null);
                }else {
                    rmsg.setUserName(msg.getString("userName"));
                }
                return rmsg;
            } else {
                // Output of createControlMessage parses back into this class when it arrives on
                // any topic other than "sys_00001", provided its type is not an integer.
                ControlMessage rmsg = new ControlMessage();
                rmsg.setType(msg.getString("type"));
                rmsg.setValue(msg.getInt("value"));
                return rmsg;
            }
        } catch (JSONException e) {
            // The error is only printed; control falls through to return null, the same result as
            // an unknown payloadType.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Filled by parseMessage for payloadType 3 on the system topic.
     */
    public static class RaisehandMessage extends Message {
        private int uid;
        private String userId;
        private String raisehandId;
        private int payloadType;
        private int eventType;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRaisehandId() {
            return raisehandId;
        }

        public void setRaisehandId(String raisehandId) {
            this.raisehandId = raisehandId;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }
    }

    /**
     * Filled by parseMessage for payloadType 4; expiredTime is kept as text and is not interpreted
     * here.
     */
    public static class PickupHandMessage extends Message {
        private int uid;
        private String userId;
        private String raisehandId;
        private String pickupUserId;
        private String expiredTime;
        private int payloadType;
        private int eventType;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRaisehandId() {
            return raisehandId;
        }

        public void setRaisehandId(String raisehandId) {
            this.raisehandId = raisehandId;
        }

        public String getPickupUserId() {
            return pickupUserId;
        }

        public void setPickupUserId(String pickupUserId) {
            this.pickupUserId = pickupUserId;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }
    }

    /**
     * Filled by parseMessage for payloadType 5; its fields match RaisehandMessage, and only the
     * class differs.
     */
    public static class CancelRaisehandMessage extends Message {
        private int uid;
        private String userId;
        private String raisehandId;
        private int payloadType;
        private int eventType;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRaisehandId() {
            return raisehandId;
        }

        public void setRaisehandId(String raisehandId) {
            this.raisehandId = raisehandId;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }
    }

    /**
     * Filled by parseMessage for payloadType 6; only uid, userId, raisehandId, isConnected,
     * payloadType and eventType come from the JSON.
     */
    public static class EndRaisehandMessage extends Message {
        private int uid;
        private String userId;
        private String raisehandId;
        /**
         * Not set by parseMessage, so on a parsed message this and expiredTime are null unless a
         * caller sets them.
         */
        private String pickupUserId;
        private String expiredTime;
        /**
         * Taken from the JSON key "isConnected" through setConnected.
         */
        private boolean isConnected;
        private int payloadType;
        private int eventType;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRaisehandId() {
            return raisehandId;
        }

        public void setRaisehandId(String raisehandId) {
            this.raisehandId = raisehandId;
        }

        public String getPickupUserId() {
            return pickupUserId;
        }

        public void setPickupUserId(String pickupUserId) {
            this.pickupUserId = pickupUserId;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public void setConnected(boolean connected) {
            isConnected = connected;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }
    }

    /**
     * Filled by parseMessage for payloadType 7 on the system topic.
     */
    public static class PullStreamStatusChangedMessage extends Message {
        private int payloadType;
        private int eventType;
        /**
         * Kept as the raw status string from the JSON; no values are checked here.
         */
        private String status;
        private String channelId;
        private String playerId;
        /**
         * Numeric counterpart to the string playerId; both are required keys when parsing.
         */
        private int playerUid;

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getPayloadType() {
            return payloadType;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public int getPlayerUid() {
            return playerUid;
        }

        public void setPlayerUid(int playerUid) {
            this.playerUid = playerUid;
        }

        public String getPlayerId() {
            return playerId;
        }

        public void setPlayerId(String playerId) {
            this.playerId = playerId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
