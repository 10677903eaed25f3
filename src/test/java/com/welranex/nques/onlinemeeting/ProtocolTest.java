/*
 * Unit tests of Protocol.parseMessage and createControlMessage, with no Android runtime. Messages
 * from the SYSTEM sender become typed messages chosen by payloadType, chat carries a numeric type,
 * and control commands built by createControlMessage parse back to the same values. Text that is
 * not JSON, a system message missing fields or of an unknown type, and a payload-shaped body from
 * another sender all come back as null.
 */
package com.welranex.nques.onlinemeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welranex.onlinemeeting.live.rtm.Protocol;

import org.junit.Test;

/** The room's message protocol: what the system user says by payload type, chat, and control commands. */
public class ProtocolTest {

    /**
     * The sender id under which payloadType bodies are parsed as system messages; the other ids in
     * these tests take the chat and control paths.
     */
    private static final String SYSTEM = "sys_00001";

    @Test
    public void theSystemUsersMessagesAreToldApartByPayloadType() {
        // A payloadType 2 body is cast to OnlineCountMessage. The connected uids come back as an
        // int array, and totalUser as given.
        Protocol.Message counts = Protocol.parseMessage(SYSTEM, "{\"payloadType\":2,\"eventType\":0,\"totalOnlineAudience\":3,"
                + "\"totalOnlineBroadcaster\":1,\"totalUser\":4,\"totalViewCount\":9,\"connectedUids\":[10002]}");
        assertArrayEquals(new int[]{10002}, ((Protocol.OnlineCountMessage) counts).getConnectedUids());
        assertEquals(4, ((Protocol.OnlineCountMessage) counts).getTotalUser());

        // Type 4 parses to PickupHandMessage, with the expiry kept as the raw string.
        Protocol.Message pickup = Protocol.parseMessage(SYSTEM, "{\"payloadType\":4,\"eventType\":0,\"uid\":10002,\"userId\":\"u2\","
                + "\"raisehandId\":\"h1\",\"pickupUserId\":\"u1\",\"expiredTime\":\"2026-01-01T10:00:25Z\"}");
        assertEquals("2026-01-01T10:00:25Z", ((Protocol.PickupHandMessage) pickup).getExpiredTime());

        Protocol.Message end = Protocol.parseMessage(SYSTEM, "{\"payloadType\":6,\"eventType\":0,\"uid\":10002,\"userId\":\"u2\","
                + "\"raisehandId\":\"h1\",\"isConnected\":false}");
        assertEquals(false, ((Protocol.EndRaisehandMessage) end).isConnected());
    }

    @Test
    public void aSystemMessageMissingARequiredFieldOrOfAnUnknownTypeIsDropped() {
        // The type 4 body without pickupUserId and expiredTime gives null, as do type 9 and text
        // that is not JSON.
        assertNull(Protocol.parseMessage(SYSTEM, "{\"payloadType\":4,\"eventType\":0,\"uid\":10002,\"userId\":\"u2\",\"raisehandId\":\"h1\"}"));
        assertNull(Protocol.parseMessage(SYSTEM, "{\"payloadType\":9,\"eventType\":0}"));
        assertNull(Protocol.parseMessage(SYSTEM, "not json"));
    }

    @Test
    public void chatHasANumberTypeAndControlCommandsAStringType() {
        // A numeric type from this sender parses as a TalkMessage, and an explicit JSON null
        // referenceId reads back as null.
        Protocol.Message talk = Protocol.parseMessage("sys_00002", "{\"type\":1,\"messageId\":\"m1\",\"userId\":\"u2\","
                + "\"content\":\"When does it end?\",\"creationTime\":\"2026-01-01T10:00:00Z\",\"referenceId\":null}");
        assertEquals("When does it end?", ((Protocol.TalkMessage) talk).getContent());
        assertNull(((Protocol.TalkMessage) talk).getReferenceId());

        // The output of createControlMessage, fed back through parseMessage, is a ControlMessage
        // with the same command and value.
        Protocol.Message mute = Protocol.parseMessage("a_10001", Protocol.createControlMessage(Protocol.CMD_MUTE_AUDIO,
                Protocol.ControlMessage.DISABLE));
        assertTrue(mute instanceof Protocol.ControlMessage);
        assertEquals(Protocol.CMD_MUTE_AUDIO, ((Protocol.ControlMessage) mute).getType());
        assertEquals(Protocol.ControlMessage.DISABLE, ((Protocol.ControlMessage) mute).getValue());
        // the system user's payloads are read as such from it alone
        assertNull(Protocol.parseMessage("a_10001", "{\"payloadType\":5,\"eventType\":0,\"uid\":1,\"userId\":\"u\",\"raisehandId\":\"h\"}"));
    }
}
