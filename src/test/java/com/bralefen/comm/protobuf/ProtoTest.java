/*
 * Round-trip tests for the protobuf micro messages. ChatRoomProto and CommunicationData messages
 * are built with chained setters, written with toByteArray, read back with parseFrom and compared
 * field by field. The first test covers a down packet with nested and repeated fields and large or
 * negative numbers. The second covers a chat-room packet carried as bytes inside an IM Message.
 * The third shows that unknown fields are skipped and that a truncated packet throws
 * InvalidProtocolBufferMicroException. No Android runtime or server is needed, so the class runs
 * under the default JUnit runner.
 */
package com.bralefen.comm.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralefen.comm.protobuf.messages.CommunicationData;
import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;

import org.junit.Test;

import java.util.Arrays;

public class ProtoTest {

    // a chat-room down packet as the server sends a new message: nested messages, repeated fields,
    // a negative int32, a uint64 beyond 32 bits and UTF-8 text
    @Test
    public void chatRoomPacketRoundTrip() throws Exception {
        // The second publicsetting pair has no value, so the round trip can show that hasValue
        // stays false for a field never set.
        ChatRoomProto.CRUser sender = new ChatRoomProto.CRUser()
                .setUserid(ByteStringMicro.copyFromUtf8("1001"))
                .setName("小明")
                .addPublicsetting(new ChatRoomProto.CRPair().setKey("level").setValue(ByteStringMicro.copyFromUtf8("12")))
                .addPublicsetting(new ChatRoomProto.CRPair().setKey("avatar"));
        // As an int, msgid 0x80000001 is -2147483647, and timestamp 1L << 40 is 1099511627776;
        // both must come back unchanged.
        ChatRoomProto.ChatRoomNewMsg msg = new ChatRoomProto.ChatRoomNewMsg()
                .setSender(sender)
                .setMsgcontent(ByteStringMicro.copyFromUtf8("{\"text\":\"你好\"}"))
                .setMemcount(300)
                .setMsgid(0x80000001)
                .setTimestamp(1L << 40);
        // A negative int32 is written as a sign-extended varint, so result -1 tests that path.
        ChatRoomProto.ChatRoomDownToUser down = new ChatRoomProto.ChatRoomDownToUser()
                .setResult(-1)
                .setPayloadtype(100)
                .setNewmsgnotify(msg)
                .addMultinotify(new ChatRoomProto.ChatRoomMNotify().setType(1).setMemcount(5))
                .addMultinotify(new ChatRoomProto.ChatRoomMNotify().setType(2).setMemcount(300).setRegmemcount(7));
        ChatRoomProto.ChatRoomPacket packet = new ChatRoomProto.ChatRoomPacket()
                .setRoomid(ByteStringMicro.copyFromUtf8("room-直播"))
                .setToUserData(down)
                .setUuid("u1")
                .setClientSn(Long.MAX_VALUE)
                .setAppid(2000);

        byte[] bytes = packet.toByteArray();
        // getSerializedSize must agree with the number of bytes actually written.
        assertEquals(packet.getSerializedSize(), bytes.length);
        ChatRoomProto.ChatRoomPacket back = ChatRoomProto.ChatRoomPacket.parseFrom(bytes);

        assertEquals("room-直播", back.getRoomid().toStringUtf8());
        assertEquals("u1", back.getUuid());
        assertEquals(Long.MAX_VALUE, back.getClientSn());
        assertEquals(2000, back.getAppid());
        // Only toUserData was set, so toServerData must be absent after parsing.
        assertFalse(back.hasToServerData());
        ChatRoomProto.ChatRoomDownToUser d = back.getToUserData();
        assertEquals(-1, d.getResult());
        assertEquals(100, d.getPayloadtype());
        assertEquals(2, d.getMultinotifyCount());
        assertEquals(5, d.getMultinotify(0).getMemcount());
        assertEquals(300, d.getMultinotify(1).getMemcount());
        assertEquals(7, d.getMultinotify(1).getRegmemcount());
        ChatRoomProto.ChatRoomNewMsg m = d.getNewmsgnotify();
        assertEquals("{\"text\":\"你好\"}", m.getMsgcontent().toStringUtf8());
        assertEquals(300, m.getMemcount());
        assertEquals(0x80000001, m.getMsgid());
        assertEquals(1L << 40, m.getTimestamp());
        assertEquals("1001", m.getSender().getUserid().toStringUtf8());
        assertEquals("小明", m.getSender().getName());
        assertEquals(2, m.getSender().getPublicsettingCount());
        assertEquals("level", m.getSender().getPublicsetting(0).getKey());
        assertEquals("12", m.getSender().getPublicsetting(0).getValue().toStringUtf8());
        assertEquals("avatar", m.getSender().getPublicsetting(1).getKey());
        assertFalse(m.getSender().getPublicsetting(1).hasValue());
        // Writing the parsed packet again gives identical bytes, so nothing was lost or reordered
        // in the round trip.
        assertArrayEquals(bytes, back.toByteArray());
    }

    // the IM frame PushHelper sends for a chat-room request: a Message whose Service_Req carries a ChatRoomPacket
    @Test
    public void communicationMessageCarriesChatRoomPacket() throws Exception {
        // This packet goes up to the server: toServerData with payload type 103 carries an
        // apply-join request.
        ChatRoomProto.ChatRoomPacket join = new ChatRoomProto.ChatRoomPacket()
                .setRoomid(ByteStringMicro.copyFromUtf8("r1"))
                .setToServerData(new ChatRoomProto.ChatRoomUpToServer()
                        .setPayloadtype(103)
                        .setApplyjoinchatroomreq(new ChatRoomProto.ApplyJoinChatRoomRequest()
                                .setRoomid(ByteStringMicro.copyFromUtf8("r1"))
                                .setUserdata(ByteStringMicro.copyFromUtf8("{\"uid\":\"1001\"}"))));
        CommunicationData.Service_Req serviceReq = new CommunicationData.Service_Req();
        serviceReq.setServiceId(10);
        // The ChatRoomPacket travels as opaque request bytes, so the outer Message does not depend
        // on its type.
        serviceReq.setRequest(ByteStringMicro.copyFrom(join.toByteArray()));
        CommunicationData.Request req = new CommunicationData.Request();
        // Only req is set; resp, notify and login stay absent, as checked below.
        req.setServiceReq(serviceReq);
        CommunicationData.Message message = new CommunicationData.Message()
                .setMsgid(2)
                .setSn(5000000000L)
                .setSender("1001")
                .setReq(req);

        // Parsing the outer Message leaves the chat-room bytes unparsed; they are parsed
        // separately below.
        CommunicationData.Message back = CommunicationData.Message.parseFrom(message.toByteArray());

        assertEquals(2, back.getMsgid());
        assertEquals(5000000000L, back.getSn());
        assertEquals("1001", back.getSender());
        assertFalse(back.hasResp());
        assertFalse(back.hasNotify());
        assertFalse(back.getReq().hasLogin());
        assertEquals(10, back.getReq().getServiceReq().getServiceId());
        ChatRoomProto.ChatRoomPacket inner = ChatRoomProto.ChatRoomPacket.parseFrom(
                back.getReq().getServiceReq().getRequest().toByteArray());
        assertEquals("r1", inner.getRoomid().toStringUtf8());
        assertEquals(103, inner.getToServerData().getPayloadtype());
        assertEquals("{\"uid\":\"1001\"}", inner.getToServerData().getApplyjoinchatroomreq().getUserdata().toStringUtf8());
    }

    // a newer peer's unknown fields (every wire type) are skipped; cut-off input is refused, not half-read
    @Test
    public void unknownFieldsSkippedAndTruncatedInputRefused() throws Exception {
        // These bytes hold msgid 7 and sender abc. The unknown fields and then sn are appended
        // after them.
        byte[] known = new CommunicationData.Message().setMsgid(7).setSender("abc").toByteArray();
        byte[] unknown = {
                (byte) 0xA0, 0x01, (byte) 0x96, 0x01,        // field 20 varint
                (byte) 0xAA, 0x01, 0x02, 'h', 'i',           // field 21 length-delimited
                (byte) 0xB5, 0x01, 1, 2, 3, 4,               // field 22 fixed32
                (byte) 0xB9, 0x01, 1, 2, 3, 4, 5, 6, 7, 8,   // field 23 fixed64
                (byte) 0xC3, 0x01, 0x08, 0x01, (byte) 0xC4, 0x01 // field 24 group holding a varint
        };
        // copyOf pads the end with two zero bytes, which are then overwritten with the sn field.
        byte[] data = Arrays.copyOf(known, known.length + unknown.length + 2);
        System.arraycopy(unknown, 0, data, known.length, unknown.length);
        data[data.length - 2] = 0x10; // sn = 9 after the unknown fields
        data[data.length - 1] = 0x09;

        // The parser must skip each unknown field by its wire type and still read the sn placed
        // after them.
        CommunicationData.Message back = CommunicationData.Message.parseFrom(data);
        assertEquals(7, back.getMsgid());
        assertEquals("abc", back.getSender());
        assertTrue(back.hasSn());
        // sn being 9 shows that reading resumed at the right offset after the group.
        assertEquals(9, back.getSn());

        // A whole ChatRoomPacket with a nested message is encoded here, then parsed with its last
        // byte cut off.
        byte[] whole = new ChatRoomProto.ChatRoomPacket().setRoomid(ByteStringMicro.copyFromUtf8("room"))
                .setToUserData(new ChatRoomProto.ChatRoomDownToUser().setPayloadtype(100)).toByteArray();
        try {
            // Dropping the last byte leaves the nested toUserData message shorter than its length
            // prefix, so parsing throws instead of returning a partial packet.
            ChatRoomProto.ChatRoomPacket.parseFrom(Arrays.copyOf(whole, whole.length - 1));
            fail("truncated packet parsed");
        } catch (InvalidProtocolBufferMicroException expected) {
        }
    }
}
