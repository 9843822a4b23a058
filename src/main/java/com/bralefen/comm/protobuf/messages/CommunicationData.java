/*
 * Defines a family of protocol buffer messages for the protobuf micro runtime. Each class keeps
 * one value and one presence flag per field, and encodes only the fields whose flag is set.
 * Message is the outer envelope: it carries routing strings and sequence numbers plus optional
 * Request, Response and Notify payloads, and those hold further typed submessages down to Pair
 * key/value leaves. Every class follows the same cycle. Setters mark fields present,
 * getSerializedSize computes and caches the encoded length, writeTo emits fields in field-number
 * order, and mergeFrom reads tags until the input ends. isInitialized walks the same tree and
 * reports false when a required field anywhere in it is absent.
 */
package com.bralefen.comm.protobuf.messages;

/**
 * Serves only as a namespace. Every message type is a static nested class, so other code names
 * them CommunicationData.Message, CommunicationData.Pair and so on, and they share no state
 * through this holder.
 */
public final class CommunicationData {
  /**
   * The private constructor keeps the holder from being instantiated, since it has no fields or
   * behaviour of its own.
   */
  private CommunicationData() {}
  /**
   * Outer envelope. Only msgid and sn are required by isInitialized; sender, receiver and the type
   * strings are optional. The three payload slots req, resp and notify are independent optional
   * fields rather than a choice, so nothing stops more than one being present, and writeTo emits
   * every one that is set.
   */
  public static final class Message extends
      com.google.protobuf.micro.MessageMicro {
    /**
     * Each FIELD_NUMBER constant is the number passed to writeTo and the compute size helpers. The
     * case labels in mergeFrom are wire tags derived from it as (field number << 3) | wire type,
     * so renumbering a field means changing all three places together.
     */
    public static final int MSGID_FIELD_NUMBER = 1;
    /**
     * Presence is decided by this flag, not by the value. A msgid explicitly set to 0 is still
     * written, while the default 0 with the flag false is skipped by writeTo and
     * getSerializedSize.
     */
    private boolean hasMsgid;
    private int msgid_ = 0;
    public boolean hasMsgid() { return hasMsgid; }
    public int getMsgid() { return msgid_; }
    /**
     * Setting marks the field present and returns this, so calls chain, as in new
     * Message().setMsgid(7).setSn(1). Setters leave cachedSize alone, so after editing fields call
     * getSerializedSize again before relying on getCachedSize.
     */
    public Message setMsgid(int value) {
      hasMsgid = true;
      msgid_ = value;
      return this;
    }
    /**
     * Clearing restores both the flag and the default value, so a cleared message encodes exactly
     * like one that never had the field set.
     */
    public Message clearMsgid() {
      hasMsgid = false;
      msgid_ = 0;
      return this;
    }
    
    public static final int SN_FIELD_NUMBER = 2;
    private boolean hasSn;
    /**
     * The sequence number is a Java long but is written as uint64. The 64 bits carry over
     * unchanged, so a negative long reads back as the same negative long after a round trip, at
     * the cost of ten varint bytes on the wire.
     */
    private long sn_ = 0L;
    public boolean hasSn() { return hasSn; }
    public long getSn() { return sn_; }
    public Message setSn(long value) {
      hasSn = true;
      sn_ = value;
      return this;
    }
    public Message clearSn() {
      hasSn = false;
      sn_ = 0L;
      return this;
    }
    
    public static final int SENDER_FIELD_NUMBER = 3;
    private boolean hasSender;
    /**
     * Getters return the default while the flag is false, so hasSender is the only way to tell an
     * absent sender from one that was set to the same value.
     */
    private java.lang.String sender_ = "";
    public boolean hasSender() { return hasSender; }
    public java.lang.String getSender() { return sender_; }
    public Message setSender(java.lang.String value) {
      hasSender = true;
      sender_ = value;
      return this;
    }
    public Message clearSender() {
      hasSender = false;
      sender_ = "";
      return this;
    }
    
    public static final int RECEIVER_FIELD_NUMBER = 4;
    private boolean hasReceiver;
    private java.lang.String receiver_ = "";
    public boolean hasReceiver() { return hasReceiver; }
    public java.lang.String getReceiver() { return receiver_; }
    public Message setReceiver(java.lang.String value) {
      hasReceiver = true;
      receiver_ = value;
      return this;
    }
    public Message clearReceiver() {
      hasReceiver = false;
      receiver_ = "";
      return this;
    }
    
    public static final int RECEIVER_TYPE_FIELD_NUMBER = 5;
    private boolean hasReceiverType;
    private java.lang.String receiverType_ = "";
    public boolean hasReceiverType() { return hasReceiverType; }
    public java.lang.String getReceiverType() { return receiverType_; }
    public Message setReceiverType(java.lang.String value) {
      hasReceiverType = true;
      receiverType_ = value;
      return this;
    }
    public Message clearReceiverType() {
      hasReceiverType = false;
      receiverType_ = "";
      return this;
    }
    
    public static final int REQ_FIELD_NUMBER = 6;
    private boolean hasReq;
    /**
     * req_ is null whenever hasReq is false, so callers must test hasReq before dereferencing the
     * result of getReq.
     */
    private Request req_ = null;
    public boolean hasReq() { return hasReq; }
    public Request getReq() { return req_; }
    /**
     * The null check keeps the invariant that hasReq being true implies a non-null req_.
     * isInitialized, writeTo and getSerializedSize all call getReq() under hasReq and dereference
     * it without a further check.
     */
    public Message setReq(Request value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasReq = true;
      req_ = value;
      return this;
    }
    /**
     * Drops the reference and the flag together. The Request object previously held is not cleared
     * itself, so any other code still holding it keeps its contents.
     */
    public Message clearReq() {
      hasReq = false;
      req_ = null;
      return this;
    }
    
    public static final int RESP_FIELD_NUMBER = 7;
    private boolean hasResp;
    private Response resp_ = null;
    public boolean hasResp() { return hasResp; }
    public Response getResp() { return resp_; }
    /**
     * Same guard as setReq. A Response stored here must be non-null so that the size and write
     * paths can use it directly.
     */
    public Message setResp(Response value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasResp = true;
      resp_ = value;
      return this;
    }
    public Message clearResp() {
      hasResp = false;
      resp_ = null;
      return this;
    }
    
    public static final int NOTIFY_FIELD_NUMBER = 8;
    private boolean hasNotify;
    private Notify notify_ = null;
    public boolean hasNotify() { return hasNotify; }
    public Notify getNotify() { return notify_; }
    /**
     * Same guard as setReq, for the notification payload under field 8.
     */
    public Message setNotify(Notify value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasNotify = true;
      notify_ = value;
      return this;
    }
    public Message clearNotify() {
      hasNotify = false;
      notify_ = null;
      return this;
    }
    
    /**
     * Field numbers jump from 8 to 12 here. The resulting tags 98 and 106 still fit in one varint
     * byte because both are below 128.
     */
    public static final int SENDER_TYPE_FIELD_NUMBER = 12;
    private boolean hasSenderType;
    private java.lang.String senderType_ = "";
    public boolean hasSenderType() { return hasSenderType; }
    public java.lang.String getSenderType() { return senderType_; }
    public Message setSenderType(java.lang.String value) {
      hasSenderType = true;
      senderType_ = value;
      return this;
    }
    public Message clearSenderType() {
      hasSenderType = false;
      senderType_ = "";
      return this;
    }
    
    public static final int SENDER_JID_FIELD_NUMBER = 13;
    private boolean hasSenderJid;
    private java.lang.String senderJid_ = "";
    public boolean hasSenderJid() { return hasSenderJid; }
    public java.lang.String getSenderJid() { return senderJid_; }
    public Message setSenderJid(java.lang.String value) {
      hasSenderJid = true;
      senderJid_ = value;
      return this;
    }
    public Message clearSenderJid() {
      hasSenderJid = false;
      senderJid_ = "";
      return this;
    }
    
    /**
     * Resets all ten fields through their own clear methods, then marks the cached size stale with
     * -1. This leaves the instance reusable, for example for a fresh mergeFrom into the same
     * object.
     */
    public final Message clear() {
      clearMsgid();
      clearSn();
      clearSender();
      clearReceiver();
      clearReceiverType();
      clearReq();
      clearResp();
      clearNotify();
      clearSenderType();
      clearSenderJid();
      // Without this reset, getCachedSize would keep reporting the size of the contents that were
      // just cleared.
      cachedSize = -1;
      return this;
    }
    
    /**
     * Required-field check. It returns false when msgid or sn was never set; otherwise each
     * present payload must pass its own check. For example, msgid and sn set plus a Request
     * holding a ChatReq with only body set gives false, because ChatReq also requires bodyType.
     */
    public final boolean isInitialized() {
      if (!hasMsgid) return false;
      if (!hasSn) return false;
      // Payloads are checked only when present, so an envelope carrying none of req, resp or
      // notify passes as long as msgid and sn are set.
      if (hasReq) {
        if (!getReq().isInitialized()) return false;
      }
      if (hasResp) {
        if (!getResp().isInitialized()) return false;
      }
      if (hasNotify) {
        if (!getNotify().isInitialized()) return false;
      }
      return true;
    }
    
    /**
     * Emits present fields in ascending field number, the same order in which getSerializedSize
     * sums them, so the bytes written add up to the computed size. Absent fields produce no bytes
     * at all.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasMsgid()) {
        // msgid goes out as a uint32 varint. For example, msgid 5 becomes tag byte 8 followed by
        // the single byte 5.
        output.writeUInt32(1, getMsgid());
      }
      if (hasSn()) {
        output.writeUInt64(2, getSn());
      }
      if (hasSender()) {
        output.writeString(3, getSender());
      }
      if (hasReceiver()) {
        output.writeString(4, getReceiver());
      }
      if (hasReceiverType()) {
        output.writeString(5, getReceiverType());
      }
      if (hasReq()) {
        // Nested messages are written length-delimited under their field number: the tag, then the
        // submessage length, then the submessage's own fields.
        output.writeMessage(6, getReq());
      }
      if (hasResp()) {
        output.writeMessage(7, getResp());
      }
      if (hasNotify()) {
        output.writeMessage(8, getNotify());
      }
      if (hasSenderType()) {
        output.writeString(12, getSenderType());
      }
      if (hasSenderJid()) {
        output.writeString(13, getSenderJid());
      }
    }
    
    /**
     * -1 means the size has not been computed yet. Any value from 0 up is the total from the most
     * recent getSerializedSize call.
     */
    private int cachedSize = -1;
    /**
     * Computes the size on first use only. Later calls return the stored number even if fields
     * have changed since, until clear or getSerializedSize runs again.
     */
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Sums tag plus payload bytes for every present field, caches the total and returns it. For
     * example, with only msgid 5 and sn 1 set, each field costs one tag byte and one varint byte,
     * giving 4.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasMsgid()) {
        // computeUInt32Size counts the tag byte and the varint together, so nothing else is added
        // for this field.
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeUInt32Size(1, getMsgid());
      }
      if (hasSn()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeUInt64Size(2, getSn());
      }
      if (hasSender()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getSender());
      }
      if (hasReceiver()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getReceiver());
      }
      if (hasReceiverType()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(5, getReceiverType());
      }
      if (hasReq()) {
        // computeMessageSize includes the tag and the length prefix as well as the submessage
        // body. A present but empty Request therefore still adds 2 bytes.
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(6, getReq());
      }
      if (hasResp()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(7, getResp());
      }
      if (hasNotify()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(8, getNotify());
      }
      if (hasSenderType()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(12, getSenderType());
      }
      if (hasSenderJid()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(13, getSenderJid());
      }
      // Storing the total lets getCachedSize return it later without walking the message tree
      // again.
      cachedSize = size;
      return size;
    }
    
    /**
     * Reads fields until the input is exhausted and merges them into this instance. Scalar and
     * string fields overwrite earlier values. Each submessage occurrence is parsed into a new
     * object that replaces the previous one rather than merging with it. Returns this for
     * chaining.
     */
    public Message mergeFrom(
        com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        // readTag yields 0 at end of input, which the first case turns into a normal return.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tag 26 is field 3 (sender) with wire type 2, length-delimited: 3 << 3 | 2 = 26. The
          // order of cases in the switch has no effect on parsing.
          case 26: {
            setSender(input.readString());
            break;
          }
          case 34: {
            setReceiver(input.readString());
            break;
          }
          // Tag 8 is field 1 with wire type 0, a varint: 1 << 3 | 0 = 8.
          case 8: {
            setMsgid(input.readUInt32());
            break;
          }
          // Tag 16 is field 2 (sn), also a varint: 2 << 3 = 16.
          case 16: {
            setSn(input.readUInt64());
            break;
          }
          // Tag 42 is field 5 with wire type 2: 5 << 3 | 2 = 42.
          case 42: {
            setReceiverType(input.readString());
            break;
          }
          // Tag 50 is field 6 with wire type 2. readMessage fills a fresh Request from the
          // length-prefixed bytes, and setReq then replaces any req set earlier.
          case 50: {
            Request value = new Request();
            input.readMessage(value);

            setReq(value);

            break;
          }
          // Tag 58 is field 7 (resp): 7 << 3 | 2 = 58.
          case 58: {
            Response value = new Response();
            input.readMessage(value);

            setResp(value);
            break;
          }
          // Tag 66 is field 8 (notify): 8 << 3 | 2 = 66.
          case 66: {
            Notify value = new Notify();
            input.readMessage(value);

            setNotify(value);
            break;
          }
          // 98 = 12 << 3 | 2 and, below, 106 = 13 << 3 | 2, matching senderType and senderJid.
          case 98: {
            setSenderType(input.readString());
            break;
          }
          case 106: {
            setSenderJid(input.readString());
            break;
          }
          // Any tag not listed goes to parseUnknownField, including a known field number arriving
          // with a different wire type. The loop ends when that call returns false.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    /**
     * Builds a new Message and delegates to the byte-array mergeFrom inherited from MessageMicro,
     * whose return type needs the cast back to Message. The result is not passed through
     * isInitialized, so callers that need msgid and sn present must check it themselves.
     */
    public static Message parseFrom(byte[] data)
        throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
      return (Message) new Message().mergeFrom(data);
    }
    
    /**
     * Stream form of parsing. It reads until the end of input or until parseUnknownField reports
     * an end, and likewise performs no required-field check.
     */
    public static Message parseFrom(
            com.google.protobuf.micro.CodedInputStreamMicro input)
            throws java.io.IOException {
      return new Message().mergeFrom(input);
    }
  }
    
    /**
     * Generic key/value leaf used by Info and User, with both sides held as raw bytes. Only key is
     * required; value may be absent.
     */
    public static final class Pair extends com.google.protobuf.micro.MessageMicro {
      public static final int KEY_FIELD_NUMBER = 1;
      private boolean hasKey;
      /**
       * Unset bytes fields hold ByteStringMicro.EMPTY rather than null, so getKey on a fresh Pair
       * returns an empty byte string.
       */
      private com.google.protobuf.micro.ByteStringMicro key_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasKey() { return hasKey; }
      public com.google.protobuf.micro.ByteStringMicro getKey() { return key_; }
      public Pair setKey(com.google.protobuf.micro.ByteStringMicro value) {
        hasKey = true;
        key_ = value;
        return this;
      }
      public Pair clearKey() {
        hasKey = false;
        key_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public static final int VALUE_FIELD_NUMBER = 2;
      private boolean hasValue;
      private com.google.protobuf.micro.ByteStringMicro value_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasValue() { return hasValue; }
      public com.google.protobuf.micro.ByteStringMicro getValue() { return value_; }
      public Pair setValue(com.google.protobuf.micro.ByteStringMicro value) {
        hasValue = true;
        value_ = value;
        return this;
      }
      public Pair clearValue() {
        hasValue = false;
        value_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public final Pair clear() {
        clearKey();
        clearValue();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Passes as soon as key is present, whatever value holds or whether it was set.
       */
      public final boolean isInitialized() {
        if (!hasKey) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasKey()) {
          output.writeBytes(1, getKey());
        }
        if (hasValue()) {
          output.writeBytes(2, getValue());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Each bytes field costs one tag byte, a length varint and the bytes themselves. A 3-byte
       * key with a 200-byte value gives (1+1+3) + (1+2+200) = 208. The value's length needs two
       * varint bytes because 200 exceeds 127.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasKey()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(1, getKey());
        }
        if (hasValue()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(2, getValue());
        }
        cachedSize = size;
        return size;
      }
      
      public Pair mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Tag 10 is key (field 1, length-delimited) and 18 is value (field 2). If a tag
            // repeats, the last occurrence wins.
            case 10: {
              setKey(input.readBytes());
              break;
            }
            case 18: {
              setValue(input.readBytes());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      
      /**
       * Byte-array parse through the inherited mergeFrom. The result may lack key, since
       * isInitialized is not consulted here.
       */
      public static Pair parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (Pair) new Pair().mergeFrom(data);
      }
      
      public static Pair parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new Pair().mergeFrom(input);
      }
    }
    
    /**
     * Request payload with seven optional submessage slots at field numbers 2, 3, 5, 9, 11, 12 and
     * 100. None is required at this level, and any number of them may be set together.
     */
    public static final class Request extends
        com.google.protobuf.micro.MessageMicro {
      public static final int LOGIN_FIELD_NUMBER = 2;
      private boolean hasLogin;
      private LoginReq login_ = null;
      public boolean hasLogin() { return hasLogin; }
      public LoginReq getLogin() { return login_; }
      /**
       * Rejects null so that hasLogin being true always comes with a usable LoginReq for the write
       * and size paths.
       */
      public Request setLogin(LoginReq value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasLogin = true;
        login_ = value;
        return this;
      }
      public Request clearLogin() {
        hasLogin = false;
        login_ = null;
        return this;
      }
      
      public static final int CHAT_FIELD_NUMBER = 3;
      private boolean hasChat;
      private ChatReq chat_ = null;
      public boolean hasChat() { return hasChat; }
      public ChatReq getChat() { return chat_; }
      public Request setChat(ChatReq value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasChat = true;
        chat_ = value;
        return this;
      }
      public Request clearChat() {
        hasChat = false;
        chat_ = null;
        return this;
      }
      
      public static final int GET_INFO_FIELD_NUMBER = 5;
      private boolean hasGetInfo;
      private GetInfoReq getInfo_ = null;
      public boolean hasGetInfo() { return hasGetInfo; }
      public GetInfoReq getGetInfo() { return getInfo_; }
      public Request setGetInfo(GetInfoReq value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasGetInfo = true;
        getInfo_ = value;
        return this;
      }
      public Request clearGetInfo() {
        hasGetInfo = false;
        getInfo_ = null;
        return this;
      }
      
      public static final int INIT_LOGIN_REQ_FIELD_NUMBER = 9;
      private boolean hasInitLoginReq;
      private InitLoginReq initLoginReq_ = null;
      public boolean hasInitLoginReq() { return hasInitLoginReq; }
      public InitLoginReq getInitLoginReq() { return initLoginReq_; }
      public Request setInitLoginReq(InitLoginReq value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasInitLoginReq = true;
        initLoginReq_ = value;
        return this;
      }
      public Request clearInitLoginReq() {
        hasInitLoginReq = false;
        initLoginReq_ = null;
        return this;
      }
      
      public static final int SERVICE_REQ_FIELD_NUMBER = 11;
      private boolean hasServiceReq;
      private Service_Req serviceReq_ = null;
      public boolean hasServiceReq() { return hasServiceReq; }
      public Service_Req getServiceReq() { return serviceReq_; }
      public Request setServiceReq(Service_Req value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasServiceReq = true;
        serviceReq_ = value;
        return this;
      }
      public Request clearServiceReq() {
        hasServiceReq = false;
        serviceReq_ = null;
        return this;
      }
      
      public static final int E1_QUERY_USER_FIELD_NUMBER = 12;
      private boolean hasE1QueryUser;
      private Ex1QueryUserStatusReq e1QueryUser_ = null;
      public boolean hasE1QueryUser() { return hasE1QueryUser; }
      public Ex1QueryUserStatusReq getE1QueryUser() { return e1QueryUser_; }
      public Request setE1QueryUser(Ex1QueryUserStatusReq value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasE1QueryUser = true;
        e1QueryUser_ = value;
        return this;
      }
      public Request clearE1QueryUser() {
        hasE1QueryUser = false;
        e1QueryUser_ = null;
        return this;
      }
      
      /**
       * Field 100 is the only one here whose tag, 802, needs two varint bytes, because 802 exceeds
       * 127.
       */
      public static final int GET_MULTI_INFOS_FIELD_NUMBER = 100;
      private boolean hasGetMultiInfos;
      private GetMultiInfosReq getMultiInfos_ = null;
      public boolean hasGetMultiInfos() { return hasGetMultiInfos; }
      public GetMultiInfosReq getGetMultiInfos() { return getMultiInfos_; }
      public Request setGetMultiInfos(GetMultiInfosReq value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasGetMultiInfos = true;
        getMultiInfos_ = value;
        return this;
      }
      public Request clearGetMultiInfos() {
        hasGetMultiInfos = false;
        getMultiInfos_ = null;
        return this;
      }
      
      /**
       * Resets all seven slots to absent and null, and invalidates the cached size.
       */
      public final Request clear() {
        clearLogin();
        clearChat();
        clearGetInfo();
        clearInitLoginReq();
        clearServiceReq();
        clearE1QueryUser();
        clearGetMultiInfos();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Has no required fields of its own. It fails only when a present submessage fails its own
       * check, so an empty Request counts as initialized.
       */
      public final boolean isInitialized() {
        if (hasLogin) {
          if (!getLogin().isInitialized()) return false;
        }
        if (hasChat) {
          if (!getChat().isInitialized()) return false;
        }
        if (hasGetInfo) {
          if (!getGetInfo().isInitialized()) return false;
        }
        if (hasInitLoginReq) {
          if (!getInitLoginReq().isInitialized()) return false;
        }
        if (hasServiceReq) {
          if (!getServiceReq().isInitialized()) return false;
        }
        if (hasE1QueryUser) {
          if (!getE1QueryUser().isInitialized()) return false;
        }
        if (hasGetMultiInfos) {
          if (!getGetMultiInfos().isInitialized()) return false;
        }
        return true;
      }
      
      /**
       * Writes the present slots in field-number order, each length-delimited. An empty Request
       * produces zero bytes.
       */
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasLogin()) {
          output.writeMessage(2, getLogin());
        }
        if (hasChat()) {
          output.writeMessage(3, getChat());
        }
        if (hasGetInfo()) {
          output.writeMessage(5, getGetInfo());
        }
        if (hasInitLoginReq()) {
          output.writeMessage(9, getInitLoginReq());
        }
        if (hasServiceReq()) {
          output.writeMessage(11, getServiceReq());
        }
        if (hasE1QueryUser()) {
          output.writeMessage(12, getE1QueryUser());
        }
        if (hasGetMultiInfos()) {
          output.writeMessage(100, getGetMultiInfos());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: a Request holding only an empty ChatReq costs 1 tag + 1 length + 0 = 2 bytes. One
       * holding only an empty GetMultiInfosReq costs 3 bytes, because its tag takes two bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasLogin()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(2, getLogin());
        }
        if (hasChat()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(3, getChat());
        }
        if (hasGetInfo()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(5, getGetInfo());
        }
        if (hasInitLoginReq()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(9, getInitLoginReq());
        }
        if (hasServiceReq()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(11, getServiceReq());
        }
        if (hasE1QueryUser()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(12, getE1QueryUser());
        }
        if (hasGetMultiInfos()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(100, getGetMultiInfos());
        }
        cachedSize = size;
        return size;
      }
      
      /**
       * Same loop shape as Message.mergeFrom. Each case allocates a fresh child, fills it from the
       * length-prefixed bytes and replaces the slot, so a repeated field keeps its last
       * occurrence.
       */
      public Request mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // 18 = 2 << 3 | 2 for login; the next case, 26 = 3 << 3 | 2, is chat.
            case 18: {
              LoginReq value = new LoginReq();
              input.readMessage(value);
              setLogin(value);
              break;
            }
            case 26: {
              ChatReq value = new ChatReq();
              input.readMessage(value);
              setChat(value);
              break;
            }
            // 42 = 5 << 3 | 2 for getInfo.
            case 42: {
              GetInfoReq value = new GetInfoReq();
              input.readMessage(value);
              setGetInfo(value);
              break;
            }
            // 74 = 9 << 3 | 2, then 90 = 11 << 3 | 2 for serviceReq and 98 = 12 << 3 | 2 for
            // e1QueryUser.
            case 74: {
              InitLoginReq value = new InitLoginReq();
              input.readMessage(value);
              setInitLoginReq(value);
              break;
            }
            case 90: {
              Service_Req value = new Service_Req();
              input.readMessage(value);
              setServiceReq(value);
              break;
            }
            case 98: {
              Ex1QueryUserStatusReq value = new Ex1QueryUserStatusReq();
              input.readMessage(value);
              setE1QueryUser(value);
              break;
            }
            // 802 = 100 << 3 | 2. readTag returns the decoded value, so the two-byte varint still
            // arrives here as a single int.
            case 802: {
              GetMultiInfosReq value = new GetMultiInfosReq();
              input.readMessage(value);
              setGetMultiInfos(value);
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      
      
      /**
       * Byte-array parse. A Request whose children miss required fields still comes back; only
       * isInitialized reveals that.
       */
      public static Request parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (Request) new Request().mergeFrom(data);
      }
      
      public static Request parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new Request().mergeFrom(input);
      }
    }
    
    /**
     * Response payload: an optional Error under field 1 plus seven result slots at 3, 4, 6, 10,
     * 12, 13 and 100. Nothing ties error to the other slots, so a response may carry an Error and
     * a result at once, and readers decide which to honour.
     */
    public static final class Response extends
        com.google.protobuf.micro.MessageMicro {
      public static final int ERROR_FIELD_NUMBER = 1;
      private boolean hasError;
      private Error error_ = null;
      public boolean hasError() { return hasError; }
      public Error getError() { return error_; }
      /**
       * Rejects null so that hasError being true always means getError() returns an object that
       * can be checked and written.
       */
      public Response setError(Error value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasError = true;
        error_ = value;
        return this;
      }
      public Response clearError() {
        hasError = false;
        error_ = null;
        return this;
      }
      
      public static final int LOGIN_FIELD_NUMBER = 3;
      private boolean hasLogin;
      private LoginResp login_ = null;
      public boolean hasLogin() { return hasLogin; }
      public LoginResp getLogin() { return login_; }
      public Response setLogin(LoginResp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasLogin = true;
        login_ = value;
        return this;
      }
      public Response clearLogin() {
        hasLogin = false;
        login_ = null;
        return this;
      }
      
      public static final int CHAT_FIELD_NUMBER = 4;
      private boolean hasChat;
      private ChatResp chat_ = null;
      public boolean hasChat() { return hasChat; }
      public ChatResp getChat() { return chat_; }
      public Response setChat(ChatResp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasChat = true;
        chat_ = value;
        return this;
      }
      public Response clearChat() {
        hasChat = false;
        chat_ = null;
        return this;
      }
      
      public static final int GET_INFO_FIELD_NUMBER = 6;
      private boolean hasGetInfo;
      private GetInfoResp getInfo_ = null;
      public boolean hasGetInfo() { return hasGetInfo; }
      public GetInfoResp getGetInfo() { return getInfo_; }
      public Response setGetInfo(GetInfoResp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasGetInfo = true;
        getInfo_ = value;
        return this;
      }
      public Response clearGetInfo() {
        hasGetInfo = false;
        getInfo_ = null;
        return this;
      }
      
      public static final int INIT_LOGIN_RESP_FIELD_NUMBER = 10;
      private boolean hasInitLoginResp;
      private InitLoginResp initLoginResp_ = null;
      public boolean hasInitLoginResp() { return hasInitLoginResp; }
      public InitLoginResp getInitLoginResp() { return initLoginResp_; }
      public Response setInitLoginResp(InitLoginResp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasInitLoginResp = true;
        initLoginResp_ = value;
        return this;
      }
      public Response clearInitLoginResp() {
        hasInitLoginResp = false;
        initLoginResp_ = null;
        return this;
      }
      
      public static final int SERVICE_RESP_FIELD_NUMBER = 12;
      private boolean hasServiceResp;
      private Service_Resp serviceResp_ = null;
      public boolean hasServiceResp() { return hasServiceResp; }
      public Service_Resp getServiceResp() { return serviceResp_; }
      public Response setServiceResp(Service_Resp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasServiceResp = true;
        serviceResp_ = value;
        return this;
      }
      public Response clearServiceResp() {
        hasServiceResp = false;
        serviceResp_ = null;
        return this;
      }
      
      public static final int E1_QUERY_USER_FIELD_NUMBER = 13;
      private boolean hasE1QueryUser;
      private Ex1QueryUserStatusResp e1QueryUser_ = null;
      public boolean hasE1QueryUser() { return hasE1QueryUser; }
      public Ex1QueryUserStatusResp getE1QueryUser() { return e1QueryUser_; }
      public Response setE1QueryUser(Ex1QueryUserStatusResp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasE1QueryUser = true;
        e1QueryUser_ = value;
        return this;
      }
      public Response clearE1QueryUser() {
        hasE1QueryUser = false;
        e1QueryUser_ = null;
        return this;
      }
      
      public static final int GET_MULTI_INFOS_FIELD_NUMBER = 100;
      private boolean hasGetMultiInfos;
      private GetMultiInfosResp getMultiInfos_ = null;
      public boolean hasGetMultiInfos() { return hasGetMultiInfos; }
      public GetMultiInfosResp getGetMultiInfos() { return getMultiInfos_; }
      public Response setGetMultiInfos(GetMultiInfosResp value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasGetMultiInfos = true;
        getMultiInfos_ = value;
        return this;
      }
      public Response clearGetMultiInfos() {
        hasGetMultiInfos = false;
        getMultiInfos_ = null;
        return this;
      }
      
      /**
       * Resets the error and all seven result slots, and invalidates the cached size.
       */
      public final Response clear() {
        clearError();
        clearLogin();
        clearChat();
        clearGetInfo();
        clearInitLoginResp();
        clearServiceResp();
        clearE1QueryUser();
        clearGetMultiInfos();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Checks each present child. For example, an Error set without an id makes the whole
       * Response, and any Message holding it, fail.
       */
      public final boolean isInitialized() {
        if (hasError) {
          if (!getError().isInitialized()) return false;
        }
        if (hasLogin) {
          if (!getLogin().isInitialized()) return false;
        }
        if (hasChat) {
          if (!getChat().isInitialized()) return false;
        }
        if (hasGetInfo) {
          if (!getGetInfo().isInitialized()) return false;
        }
        if (hasInitLoginResp) {
          if (!getInitLoginResp().isInitialized()) return false;
        }
        if (hasServiceResp) {
          if (!getServiceResp().isInitialized()) return false;
        }
        if (hasE1QueryUser) {
          if (!getE1QueryUser().isInitialized()) return false;
        }
        if (hasGetMultiInfos) {
          if (!getGetMultiInfos().isInitialized()) return false;
        }
        return true;
      }
      
      /**
       * Field 1 (error) is written first, then the result slots in ascending field number.
       */
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasError()) {
          output.writeMessage(1, getError());
        }
        if (hasLogin()) {
          output.writeMessage(3, getLogin());
        }
        if (hasChat()) {
          output.writeMessage(4, getChat());
        }
        if (hasGetInfo()) {
          output.writeMessage(6, getGetInfo());
        }
        if (hasInitLoginResp()) {
          output.writeMessage(10, getInitLoginResp());
        }
        if (hasServiceResp()) {
          output.writeMessage(12, getServiceResp());
        }
        if (hasE1QueryUser()) {
          output.writeMessage(13, getE1QueryUser());
        }
        if (hasGetMultiInfos()) {
          output.writeMessage(100, getGetMultiInfos());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Sums computeMessageSize for each present slot. For example, an Error holding id 3 alone is
       * 2 bytes inside, so it adds 1 + 1 + 2 = 4 bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasError()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(1, getError());
        }
        if (hasLogin()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(3, getLogin());
        }
        if (hasChat()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(4, getChat());
        }
        if (hasGetInfo()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(6, getGetInfo());
        }
        if (hasInitLoginResp()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(10, getInitLoginResp());
        }
        if (hasServiceResp()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(12, getServiceResp());
        }
        if (hasE1QueryUser()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(13, getE1QueryUser());
        }
        if (hasGetMultiInfos()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(100, getGetMultiInfos());
        }
        cachedSize = size;
        return size;
      }
      
      public Response mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // 10 = 1 << 3 | 2 for error, 26 for login (field 3) and 34 for chat (field 4).
            case 10: {
              Error value = new Error();
              input.readMessage(value);
              setError(value);
              break;
            }
            case 26: {
              LoginResp value = new LoginResp();
              input.readMessage(value);
              setLogin(value);
              break;
            }
            case 34: {
              ChatResp value = new ChatResp();
              input.readMessage(value);
              setChat(value);
              break;
            }
            // 50 = 6 << 3 | 2 for getInfo.
            case 50: {
              GetInfoResp value = new GetInfoResp();
              input.readMessage(value);
              setGetInfo(value);
              break;
            }
            // 82 = 10 << 3 | 2 for initLoginResp, then 98 = 12 << 3 | 2 for serviceResp and 106 =
            // 13 << 3 | 2 for e1QueryUser.
            case 82: {
              InitLoginResp value = new InitLoginResp();
              input.readMessage(value);
              setInitLoginResp(value);
              break;
            }
            case 98: {
              Service_Resp value = new Service_Resp();
              input.readMessage(value);
              setServiceResp(value);
              break;
            }
            case 106: {
              Ex1QueryUserStatusResp value = new Ex1QueryUserStatusResp();
              input.readMessage(value);
              setE1QueryUser(value);
              break;
            }
            // 802 = 100 << 3 | 2, the two-byte tag, as in Request.
            case 802: {
              GetMultiInfosResp value = new GetMultiInfosResp();
              input.readMessage(value);
              setGetMultiInfos(value);
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      
        
      public static Response parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (Response) new Response().mergeFrom(data);
      }
      
      public static Response parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new Response().mergeFrom(input);
      }
    }
    
    /**
     * Notification payload with two independent optional slots: a new-message notice under field 1
     * and a relogin notice under field 2.
     */
    public static final class Notify extends
        com.google.protobuf.micro.MessageMicro {
      public static final int NEWINFO_NTF_FIELD_NUMBER = 1;
      private boolean hasNewinfoNtf;
      private NewMessageNotify newinfoNtf_ = null;
      public boolean hasNewinfoNtf() { return hasNewinfoNtf; }
      public NewMessageNotify getNewinfoNtf() { return newinfoNtf_; }
      /**
       * The null guard keeps hasNewinfoNtf and a non-null newinfoNtf_ in step.
       */
      public Notify setNewinfoNtf(NewMessageNotify value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasNewinfoNtf = true;
        newinfoNtf_ = value;
        return this;
      }
      public Notify clearNewinfoNtf() {
        hasNewinfoNtf = false;
        newinfoNtf_ = null;
        return this;
      }
      
      public static final int RELOGIN_NTF_FIELD_NUMBER = 2;
      private boolean hasReloginNtf;
      private ReLoginNotify reloginNtf_ = null;
      public boolean hasReloginNtf() { return hasReloginNtf; }
      public ReLoginNotify getReloginNtf() { return reloginNtf_; }
      public Notify setReloginNtf(ReLoginNotify value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hasReloginNtf = true;
        reloginNtf_ = value;
        return this;
      }
      public Notify clearReloginNtf() {
        hasReloginNtf = false;
        reloginNtf_ = null;
        return this;
      }
      
      public final Notify clear() {
        clearNewinfoNtf();
        clearReloginNtf();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Only newinfoNtf is checked. ReLoginNotify.isInitialized always returns true, so a present
       * reloginNtf could never fail here.
       */
      public final boolean isInitialized() {
        if (hasNewinfoNtf) {
          if (!getNewinfoNtf().isInitialized()) return false;
        }
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasNewinfoNtf()) {
          output.writeMessage(1, getNewinfoNtf());
        }
        if (hasReloginNtf()) {
          output.writeMessage(2, getReloginNtf());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Each present slot adds its tag, its length prefix and its body. An empty ReLoginNotify
       * therefore still adds 2 bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasNewinfoNtf()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(1, getNewinfoNtf());
        }
        if (hasReloginNtf()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(2, getReloginNtf());
        }
        cachedSize = size;
        return size;
      }
      
      public Notify mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // 10 = 1 << 3 | 2 for newinfoNtf and 18 = 2 << 3 | 2 for reloginNtf.
            case 10: {
              NewMessageNotify value = new NewMessageNotify();
              input.readMessage(value);
              setNewinfoNtf(value);
              break;
            }
            case 18: {
              ReLoginNotify value = new ReLoginNotify();
              input.readMessage(value);
              setReloginNtf(value);
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static Notify parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (Notify) new Notify().mergeFrom(data);
      }
      
      public static Notify parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new Notify().mergeFrom(input);
      }
    }
    
  
    
    /**
     * New-message notice. infoType is the one required field; infoContent carries raw bytes,
     * infoId is a signed 64-bit value and queryAfterSeconds an unsigned 32-bit value.
     */
    public static final class NewMessageNotify extends
        com.google.protobuf.micro.MessageMicro {
      public static final int INFO_TYPE_FIELD_NUMBER = 1;
      private boolean hasInfoType;
      private java.lang.String infoType_ = "";
      public boolean hasInfoType() { return hasInfoType; }
      public java.lang.String getInfoType() { return infoType_; }
      public NewMessageNotify setInfoType(java.lang.String value) {
        hasInfoType = true;
        infoType_ = value;
        return this;
      }
      public NewMessageNotify clearInfoType() {
        hasInfoType = false;
        infoType_ = "";
        return this;
      }
      
      public static final int INFO_CONTENT_FIELD_NUMBER = 2;
      private boolean hasInfoContent;
      /**
       * Bytes content defaults to ByteStringMicro.EMPTY, so getInfoContent never yields null on a
       * fresh instance.
       */
      private com.google.protobuf.micro.ByteStringMicro infoContent_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasInfoContent() { return hasInfoContent; }
      public com.google.protobuf.micro.ByteStringMicro getInfoContent() { return infoContent_; }
      public NewMessageNotify setInfoContent(com.google.protobuf.micro.ByteStringMicro value) {
        hasInfoContent = true;
        infoContent_ = value;
        return this;
      }
      public NewMessageNotify clearInfoContent() {
        hasInfoContent = false;
        infoContent_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public static final int INFO_ID_FIELD_NUMBER = 3;
      private boolean hasInfoId;
      /**
       * Written as int64, so a negative infoId takes ten varint bytes while small positive ones
       * take one or two.
       */
      private long infoId_ = 0L;
      public boolean hasInfoId() { return hasInfoId; }
      public long getInfoId() { return infoId_; }
      public NewMessageNotify setInfoId(long value) {
        hasInfoId = true;
        infoId_ = value;
        return this;
      }
      public NewMessageNotify clearInfoId() {
        hasInfoId = false;
        infoId_ = 0L;
        return this;
      }
      
      public static final int QUERY_AFTER_SECONDS_FIELD_NUMBER = 4;
      private boolean hasQueryAfterSeconds;
      /**
       * Held in a Java int and written as uint32. On read, wire values above 2147483647 come back
       * as negative ints carrying the same 32 bits.
       */
      private int queryAfterSeconds_ = 0;
      public boolean hasQueryAfterSeconds() { return hasQueryAfterSeconds; }
      public int getQueryAfterSeconds() { return queryAfterSeconds_; }
      public NewMessageNotify setQueryAfterSeconds(int value) {
        hasQueryAfterSeconds = true;
        queryAfterSeconds_ = value;
        return this;
      }
      public NewMessageNotify clearQueryAfterSeconds() {
        hasQueryAfterSeconds = false;
        queryAfterSeconds_ = 0;
        return this;
      }
      
      public final NewMessageNotify clear() {
        clearInfoType();
        clearInfoContent();
        clearInfoId();
        clearQueryAfterSeconds();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Fails only when infoType is absent; the content, id and delay are all optional.
       */
      public final boolean isInitialized() {
        if (!hasInfoType) return false;
        return true;
      }
      
      /**
       * Writes the present fields in order 1 to 4, using string, bytes, int64 and uint32 encodings
       * respectively.
       */
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasInfoType()) {
          output.writeString(1, getInfoType());
        }
        if (hasInfoContent()) {
          output.writeBytes(2, getInfoContent());
        }
        if (hasInfoId()) {
          output.writeInt64(3, getInfoId());
        }
        if (hasQueryAfterSeconds()) {
          output.writeUInt32(4, getQueryAfterSeconds());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: infoType "ab" and infoId 1 give (1 tag + 1 length + 2) + (1 tag + 1 varint) = 6
       * bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasInfoType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getInfoType());
        }
        if (hasInfoContent()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(2, getInfoContent());
        }
        if (hasInfoId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt64Size(3, getInfoId());
        }
        if (hasQueryAfterSeconds()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(4, getQueryAfterSeconds());
        }
        cachedSize = size;
        return size;
      }
      
      public NewMessageNotify mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setInfoType(input.readString());
              break;
            }
            case 18: {
              setInfoContent(input.readBytes());
              break;
            }
            // 24 = 3 << 3 | 0 for infoId and, next, 32 = 4 << 3 | 0 for queryAfterSeconds. Both
            // are varints, hence wire type 0.
            case 24: {
              setInfoId(input.readInt64());
              break;
            }
            case 32: {
              setQueryAfterSeconds(input.readUInt32());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static NewMessageNotify parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (NewMessageNotify) new NewMessageNotify().mergeFrom(data);
      }
      
      public static NewMessageNotify parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new NewMessageNotify().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Single optional string under field 1. With no required fields, isInitialized is always true.
     */
    public static final class ReLoginNotify extends
        com.google.protobuf.micro.MessageMicro {
      public static final int NEW_IP_FIELD_NUMBER = 1;
      private boolean hasNewIp;
      private java.lang.String newIp_ = "";
      public boolean hasNewIp() { return hasNewIp; }
      public java.lang.String getNewIp() { return newIp_; }
      public ReLoginNotify setNewIp(java.lang.String value) {
        hasNewIp = true;
        newIp_ = value;
        return this;
      }
      public ReLoginNotify clearNewIp() {
        hasNewIp = false;
        newIp_ = "";
        return this;
      }
      
      public final ReLoginNotify clear() {
        clearNewIp();
        cachedSize = -1;
        return this;
      }
      
      /**
       * There are no required fields to check, so any instance passes, including a cleared one.
       */
      public final boolean isInitialized() {
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasNewIp()) {
          output.writeString(1, getNewIp());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Either 0, when newIp is absent, or tag plus length plus the UTF-8 bytes of the string.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasNewIp()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getNewIp());
        }
        cachedSize = size;
        return size;
      }
      
      public ReLoginNotify mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Tag 10 is field 1 length-delimited. A repeated newIp keeps the last value read.
            case 10: {
              setNewIp(input.readString());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static ReLoginNotify parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (ReLoginNotify) new ReLoginNotify().mergeFrom(data);
      }
      
      public static ReLoginNotify parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new ReLoginNotify().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Login request with nine fields. mobileType, netType and serverRam are required by
     * isInitialized; the rest are optional, and appId and heartFeq carry non-zero defaults.
     */
    public static final class LoginReq extends
        com.google.protobuf.micro.MessageMicro {
      public static final int MOBILE_TYPE_FIELD_NUMBER = 1;
      private boolean hasMobileType;
      private java.lang.String mobileType_ = "";
      public boolean hasMobileType() { return hasMobileType; }
      public java.lang.String getMobileType() { return mobileType_; }
      public LoginReq setMobileType(java.lang.String value) {
        hasMobileType = true;
        mobileType_ = value;
        return this;
      }
      public LoginReq clearMobileType() {
        hasMobileType = false;
        mobileType_ = "";
        return this;
      }
      
      public static final int NET_TYPE_FIELD_NUMBER = 2;
      private boolean hasNetType;
      /**
       * netType is held as an int and encoded as uint32. Being required, it must be set even when
       * the intended value is 0, because the flag and not the value is checked.
       */
      private int netType_ = 0;
      public boolean hasNetType() { return hasNetType; }
      public int getNetType() { return netType_; }
      public LoginReq setNetType(int value) {
        hasNetType = true;
        netType_ = value;
        return this;
      }
      public LoginReq clearNetType() {
        hasNetType = false;
        netType_ = 0;
        return this;
      }
      
      public static final int SERVER_RAM_FIELD_NUMBER = 3;
      private boolean hasServerRam;
      private java.lang.String serverRam_ = "";
      public boolean hasServerRam() { return hasServerRam; }
      public java.lang.String getServerRam() { return serverRam_; }
      public LoginReq setServerRam(java.lang.String value) {
        hasServerRam = true;
        serverRam_ = value;
        return this;
      }
      public LoginReq clearServerRam() {
        hasServerRam = false;
        serverRam_ = "";
        return this;
      }
      
      public static final int SECRET_RAM_FIELD_NUMBER = 4;
      private boolean hasSecretRam;
      /**
       * Raw bytes rather than a String, so readBytes stores it without any character decoding.
       */
      private com.google.protobuf.micro.ByteStringMicro secretRam_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasSecretRam() { return hasSecretRam; }
      public com.google.protobuf.micro.ByteStringMicro getSecretRam() { return secretRam_; }
      public LoginReq setSecretRam(com.google.protobuf.micro.ByteStringMicro value) {
        hasSecretRam = true;
        secretRam_ = value;
        return this;
      }
      public LoginReq clearSecretRam() {
        hasSecretRam = false;
        secretRam_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public static final int APP_ID_FIELD_NUMBER = 5;
      private boolean hasAppId;
      /**
       * getAppId returns 2000 while hasAppId is false. writeTo skips absent fields, so this
       * default is never written; it exists only on the reading side of the getter.
       */
      private int appId_ = 2000;
      public boolean hasAppId() { return hasAppId; }
      public int getAppId() { return appId_; }
      public LoginReq setAppId(int value) {
        hasAppId = true;
        appId_ = value;
        return this;
      }
      /**
       * Clearing restores 2000, not 0, so a cleared LoginReq still reports 2000 from getAppId.
       */
      public LoginReq clearAppId() {
        hasAppId = false;
        appId_ = 2000;
        return this;
      }
      
      public static final int HEART_FEQ_FIELD_NUMBER = 6;
      private boolean hasHeartFeq;
      /**
       * heartFeq works like appId, with 300 returned until the field is set and restored by
       * clearHeartFeq, but never encoded while absent.
       */
      private int heartFeq_ = 300;
      public boolean hasHeartFeq() { return hasHeartFeq; }
      public int getHeartFeq() { return heartFeq_; }
      public LoginReq setHeartFeq(int value) {
        hasHeartFeq = true;
        heartFeq_ = value;
        return this;
      }
      public LoginReq clearHeartFeq() {
        hasHeartFeq = false;
        heartFeq_ = 300;
        return this;
      }
      
      public static final int DEVICEID_FIELD_NUMBER = 7;
      private boolean hasDeviceid;
      private java.lang.String deviceid_ = "";
      public boolean hasDeviceid() { return hasDeviceid; }
      public java.lang.String getDeviceid() { return deviceid_; }
      public LoginReq setDeviceid(java.lang.String value) {
        hasDeviceid = true;
        deviceid_ = value;
        return this;
      }
      public LoginReq clearDeviceid() {
        hasDeviceid = false;
        deviceid_ = "";
        return this;
      }
      
      public static final int PLATFORM_FIELD_NUMBER = 8;
      private boolean hasPlatform;
      private java.lang.String platform_ = "";
      public boolean hasPlatform() { return hasPlatform; }
      public java.lang.String getPlatform() { return platform_; }
      public LoginReq setPlatform(java.lang.String value) {
        hasPlatform = true;
        platform_ = value;
        return this;
      }
      public LoginReq clearPlatform() {
        hasPlatform = false;
        platform_ = "";
        return this;
      }
      
      public static final int VERF_CODE_FIELD_NUMBER = 9;
      private boolean hasVerfCode;
      private java.lang.String verfCode_ = "";
      public boolean hasVerfCode() { return hasVerfCode; }
      public java.lang.String getVerfCode() { return verfCode_; }
      public LoginReq setVerfCode(java.lang.String value) {
        hasVerfCode = true;
        verfCode_ = value;
        return this;
      }
      public LoginReq clearVerfCode() {
        hasVerfCode = false;
        verfCode_ = "";
        return this;
      }
      
      /**
       * Resets all nine fields, restoring appId to 2000 and heartFeq to 300, then invalidates the
       * cached size.
       */
      public final LoginReq clear() {
        clearMobileType();
        clearNetType();
        clearServerRam();
        clearSecretRam();
        clearAppId();
        clearHeartFeq();
        clearDeviceid();
        clearPlatform();
        clearVerfCode();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Example: a LoginReq with mobileType and serverRam set but netType left unset fails, even
       * though every optional field is present.
       */
      public final boolean isInitialized() {
        if (!hasMobileType) return false;
        if (!hasNetType) return false;
        if (!hasServerRam) return false;
        return true;
      }
      
      /**
       * Emits fields 1 to 9 in order. The varint fields netType, appId and heartFeq use uint32;
       * the text fields use string and secretRam uses bytes.
       */
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasMobileType()) {
          output.writeString(1, getMobileType());
        }
        if (hasNetType()) {
          output.writeUInt32(2, getNetType());
        }
        if (hasServerRam()) {
          output.writeString(3, getServerRam());
        }
        if (hasSecretRam()) {
          output.writeBytes(4, getSecretRam());
        }
        if (hasAppId()) {
          output.writeUInt32(5, getAppId());
        }
        if (hasHeartFeq()) {
          output.writeUInt32(6, getHeartFeq());
        }
        if (hasDeviceid()) {
          output.writeString(7, getDeviceid());
        }
        if (hasPlatform()) {
          output.writeString(8, getPlatform());
        }
        if (hasVerfCode()) {
          output.writeString(9, getVerfCode());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: appId set to 2000 costs 1 tag byte plus 2 varint bytes, since 2000 lies between
       * 128 and 16383, so 3 bytes. heartFeq 300 costs 3 bytes the same way.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasMobileType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getMobileType());
        }
        if (hasNetType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(2, getNetType());
        }
        if (hasServerRam()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(3, getServerRam());
        }
        if (hasSecretRam()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(4, getSecretRam());
        }
        if (hasAppId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(5, getAppId());
        }
        if (hasHeartFeq()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(6, getHeartFeq());
        }
        if (hasDeviceid()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(7, getDeviceid());
        }
        if (hasPlatform()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(8, getPlatform());
        }
        if (hasVerfCode()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(9, getVerfCode());
        }
        cachedSize = size;
        return size;
      }
      
      /**
       * Tags 10, 16, 26, 34, 40, 48, 58, 66 and 74 map to fields 1 to 9. Varint fields (2, 5 and
       * 6) end in wire type 0 and length-delimited ones in wire type 2.
       */
      public LoginReq mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setMobileType(input.readString());
              break;
            }
            case 16: {
              setNetType(input.readUInt32());
              break;
            }
            case 26: {
              setServerRam(input.readString());
              break;
            }
            case 34: {
              setSecretRam(input.readBytes());
              break;
            }
            // 40 = 5 << 3 | 0. Reading appId sets hasAppId, so a received 2000 is later
            // re-encoded, unlike the default.
            case 40: {
              setAppId(input.readUInt32());
              break;
            }
            case 48: {
              setHeartFeq(input.readUInt32());
              break;
            }
            case 58: {
              setDeviceid(input.readString());
              break;
            }
            case 66: {
              setPlatform(input.readString());
              break;
            }
            case 74: {
              setVerfCode(input.readString());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      
      public static LoginReq parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (LoginReq) new LoginReq().mergeFrom(data);
      }
      
      public static LoginReq parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new LoginReq().mergeFrom(input);
      }
    }
    
    /**
     * Login response. timestamp, sessionId and sessionKey are required; clientLoginIp and serverip
     * are optional strings.
     */
    public static final class LoginResp extends
        com.google.protobuf.micro.MessageMicro {
      public static final int TIMESTAMP_FIELD_NUMBER = 1;
      private boolean hasTimestamp;
      /**
       * The timestamp is an int written as uint32. Wire values above 2147483647 read back as
       * negative ints with the same bits.
       */
      private int timestamp_ = 0;
      public boolean hasTimestamp() { return hasTimestamp; }
      public int getTimestamp() { return timestamp_; }
      public LoginResp setTimestamp(int value) {
        hasTimestamp = true;
        timestamp_ = value;
        return this;
      }
      public LoginResp clearTimestamp() {
        hasTimestamp = false;
        timestamp_ = 0;
        return this;
      }
      
      public static final int SESSION_ID_FIELD_NUMBER = 2;
      private boolean hasSessionId;
      private java.lang.String sessionId_ = "";
      public boolean hasSessionId() { return hasSessionId; }
      public java.lang.String getSessionId() { return sessionId_; }
      public LoginResp setSessionId(java.lang.String value) {
        hasSessionId = true;
        sessionId_ = value;
        return this;
      }
      public LoginResp clearSessionId() {
        hasSessionId = false;
        sessionId_ = "";
        return this;
      }
      
      public static final int SESSION_KEY_FIELD_NUMBER = 3;
      private boolean hasSessionKey;
      private java.lang.String sessionKey_ = "";
      public boolean hasSessionKey() { return hasSessionKey; }
      public java.lang.String getSessionKey() { return sessionKey_; }
      public LoginResp setSessionKey(java.lang.String value) {
        hasSessionKey = true;
        sessionKey_ = value;
        return this;
      }
      public LoginResp clearSessionKey() {
        hasSessionKey = false;
        sessionKey_ = "";
        return this;
      }
      
      public static final int CLIENT_LOGIN_IP_FIELD_NUMBER = 4;
      private boolean hasClientLoginIp;
      private java.lang.String clientLoginIp_ = "";
      public boolean hasClientLoginIp() { return hasClientLoginIp; }
      public java.lang.String getClientLoginIp() { return clientLoginIp_; }
      public LoginResp setClientLoginIp(java.lang.String value) {
        hasClientLoginIp = true;
        clientLoginIp_ = value;
        return this;
      }
      public LoginResp clearClientLoginIp() {
        hasClientLoginIp = false;
        clientLoginIp_ = "";
        return this;
      }
      
      public static final int SERVERIP_FIELD_NUMBER = 5;
      private boolean hasServerip;
      private java.lang.String serverip_ = "";
      public boolean hasServerip() { return hasServerip; }
      public java.lang.String getServerip() { return serverip_; }
      public LoginResp setServerip(java.lang.String value) {
        hasServerip = true;
        serverip_ = value;
        return this;
      }
      public LoginResp clearServerip() {
        hasServerip = false;
        serverip_ = "";
        return this;
      }
      
      public final LoginResp clear() {
        clearTimestamp();
        clearSessionId();
        clearSessionKey();
        clearClientLoginIp();
        clearServerip();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Checks the three required flags in field order and returns at the first one missing.
       */
      public final boolean isInitialized() {
        if (!hasTimestamp) return false;
        if (!hasSessionId) return false;
        if (!hasSessionKey) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasTimestamp()) {
          output.writeUInt32(1, getTimestamp());
        }
        if (hasSessionId()) {
          output.writeString(2, getSessionId());
        }
        if (hasSessionKey()) {
          output.writeString(3, getSessionKey());
        }
        if (hasClientLoginIp()) {
          output.writeString(4, getClientLoginIp());
        }
        if (hasServerip()) {
          output.writeString(5, getServerip());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: timestamp 1 and sessionId "ab" alone give 2 + 4 = 6 bytes; the other string
       * fields add tag, length and bytes each when present.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasTimestamp()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(1, getTimestamp());
        }
        if (hasSessionId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(2, getSessionId());
        }
        if (hasSessionKey()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(3, getSessionKey());
        }
        if (hasClientLoginIp()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(4, getClientLoginIp());
        }
        if (hasServerip()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(5, getServerip());
        }
        cachedSize = size;
        return size;
      }
      
      public LoginResp mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // 8 = 1 << 3 | 0 for timestamp; 18, 26, 34 and 42 are fields 2 to 5, all
            // length-delimited strings.
            case 8: {
              setTimestamp(input.readUInt32());
              break;
            }
            case 18: {
              setSessionId(input.readString());
              break;
            }
            case 26: {
              setSessionKey(input.readString());
              break;
            }
            case 34: {
              setClientLoginIp(input.readString());
              break;
            }
            case 42: {
              setServerip(input.readString());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static LoginResp parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (LoginResp) new LoginResp().mergeFrom(data);
      }
      
      public static LoginResp parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new LoginResp().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Logout request carrying one optional reason string. Having no required fields, it is always
     * initialized.
     */
    public static final class LogoutReq extends
        com.google.protobuf.micro.MessageMicro {
      public static final int REASON_FIELD_NUMBER = 1;
      private boolean hasReason;
      private java.lang.String reason_ = "";
      public boolean hasReason() { return hasReason; }
      public java.lang.String getReason() { return reason_; }
      public LogoutReq setReason(java.lang.String value) {
        hasReason = true;
        reason_ = value;
        return this;
      }
      public LogoutReq clearReason() {
        hasReason = false;
        reason_ = "";
        return this;
      }
      
      public final LogoutReq clear() {
        clearReason();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Always true, because reason is optional.
       */
      public final boolean isInitialized() {
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasReason()) {
          output.writeString(1, getReason());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      public int getSerializedSize() {
        int size = 0;
        if (hasReason()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getReason());
        }
        cachedSize = size;
        return size;
      }
      
      public LogoutReq mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setReason(input.readString());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      public static LogoutReq parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (LogoutReq) new LogoutReq().mergeFrom(data);
      }
      
      public static LogoutReq parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new LogoutReq().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Logout result: a single required uint32 result.
     */
    public static final class LogoutResp extends
        com.google.protobuf.micro.MessageMicro {
      public static final int RESULT_FIELD_NUMBER = 1;
      private boolean hasResult;
      private int result_ = 0;
      public boolean hasResult() { return hasResult; }
      public int getResult() { return result_; }
      public LogoutResp setResult(int value) {
        hasResult = true;
        result_ = value;
        return this;
      }
      public LogoutResp clearResult() {
        hasResult = false;
        result_ = 0;
        return this;
      }
      
      public final LogoutResp clear() {
        clearResult();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Fails when result was never set; a result explicitly set to 0 passes.
       */
      public final boolean isInitialized() {
        if (!hasResult) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasResult()) {
          output.writeUInt32(1, getResult());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      public int getSerializedSize() {
        int size = 0;
        if (hasResult()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(1, getResult());
        }
        cachedSize = size;
        return size;
      }
      
      /**
       * Tag 8 is field 1 as a varint. Anything else goes through parseUnknownField.
       */
      public LogoutResp mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 8: {
              setResult(input.readUInt32());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static LogoutResp parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (LogoutResp) new LogoutResp().mergeFrom(data);
      }
      
      public static LogoutResp parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new LogoutResp().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Error record. id is a required uint32 and description is raw bytes, so parsing stores it
     * without character decoding.
     */
    public static final class Error extends
        com.google.protobuf.micro.MessageMicro {
      public static final int ID_FIELD_NUMBER = 1;
      private boolean hasId;
      private int id_ = 0;
      public boolean hasId() { return hasId; }
      public int getId() { return id_; }
      public Error setId(int value) {
        hasId = true;
        id_ = value;
        return this;
      }
      public Error clearId() {
        hasId = false;
        id_ = 0;
        return this;
      }
      
      public static final int DESCRIPTION_FIELD_NUMBER = 2;
      private boolean hasDescription;
      private com.google.protobuf.micro.ByteStringMicro description_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasDescription() { return hasDescription; }
      public com.google.protobuf.micro.ByteStringMicro getDescription() { return description_; }
      public Error setDescription(com.google.protobuf.micro.ByteStringMicro value) {
        hasDescription = true;
        description_ = value;
        return this;
      }
      public Error clearDescription() {
        hasDescription = false;
        description_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public final Error clear() {
        clearId();
        clearDescription();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Only id is required. An Error with a description but no id fails and makes its enclosing
       * Response fail too.
       */
      public final boolean isInitialized() {
        if (!hasId) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasId()) {
          output.writeUInt32(1, getId());
        }
        if (hasDescription()) {
          output.writeBytes(2, getDescription());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: id 3 with a 10-byte description gives (1 + 1) + (1 + 1 + 10) = 14 bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(1, getId());
        }
        if (hasDescription()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(2, getDescription());
        }
        cachedSize = size;
        return size;
      }
      
      public Error mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // 8 = 1 << 3 | 0 for id; the next case, 18 = 2 << 3 | 2, is description.
            case 8: {
              setId(input.readUInt32());
              break;
            }
            case 18: {
              setDescription(input.readBytes());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static Error parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (Error) new Error().mergeFrom(data);
      }
      
      public static Error parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new Error().mergeFrom(input);
      }
    }
    
    /**
     * Chat request: body bytes under field 1 and bodyType under field 4. Both are required, and
     * field numbers 2 and 3 are unused.
     */
    public static final class ChatReq extends
        com.google.protobuf.micro.MessageMicro {
      public static final int BODY_FIELD_NUMBER = 1;
      private boolean hasBody;
      private com.google.protobuf.micro.ByteStringMicro body_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasBody() { return hasBody; }
      public com.google.protobuf.micro.ByteStringMicro getBody() { return body_; }
      public ChatReq setBody(com.google.protobuf.micro.ByteStringMicro value) {
        hasBody = true;
        body_ = value;
        return this;
      }
      public ChatReq clearBody() {
        hasBody = false;
        body_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      /**
       * Field 4 makes the bodyType tag 4 << 3 | 0 = 32, the case mergeFrom matches below.
       */
      public static final int BODY_TYPE_FIELD_NUMBER = 4;
      private boolean hasBodyType;
      private int bodyType_ = 0;
      public boolean hasBodyType() { return hasBodyType; }
      public int getBodyType() { return bodyType_; }
      public ChatReq setBodyType(int value) {
        hasBodyType = true;
        bodyType_ = value;
        return this;
      }
      public ChatReq clearBodyType() {
        hasBodyType = false;
        bodyType_ = 0;
        return this;
      }
      
      public final ChatReq clear() {
        clearBody();
        clearBodyType();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Requires both body and bodyType. A body set to an empty byte string still counts as
       * present.
       */
      public final boolean isInitialized() {
        if (!hasBody) return false;
        if (!hasBodyType) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasBody()) {
          output.writeBytes(1, getBody());
        }
        if (hasBodyType()) {
          output.writeUInt32(4, getBodyType());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: a 5-byte body and bodyType 1 give (1 + 1 + 5) + (1 + 1) = 9 bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasBody()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(1, getBody());
        }
        if (hasBodyType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(4, getBodyType());
        }
        cachedSize = size;
        return size;
      }
      
      public ChatReq mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setBody(input.readBytes());
              break;
            }
            case 32: {
              setBodyType(input.readUInt32());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static ChatReq parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (ChatReq) new ChatReq().mergeFrom(data);
      }
      
      public static ChatReq parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new ChatReq().mergeFrom(input);
      }
    }
    
    /**
     * Chat result: a required result plus an optional bodyId, both uint32.
     */
    public static final class ChatResp extends
        com.google.protobuf.micro.MessageMicro {
      public static final int RESULT_FIELD_NUMBER = 1;
      private boolean hasResult;
      private int result_ = 0;
      public boolean hasResult() { return hasResult; }
      public int getResult() { return result_; }
      public ChatResp setResult(int value) {
        hasResult = true;
        result_ = value;
        return this;
      }
      public ChatResp clearResult() {
        hasResult = false;
        result_ = 0;
        return this;
      }
      
      public static final int BODY_ID_FIELD_NUMBER = 2;
      private boolean hasBodyId;
      private int bodyId_ = 0;
      public boolean hasBodyId() { return hasBodyId; }
      public int getBodyId() { return bodyId_; }
      public ChatResp setBodyId(int value) {
        hasBodyId = true;
        bodyId_ = value;
        return this;
      }
      public ChatResp clearBodyId() {
        hasBodyId = false;
        bodyId_ = 0;
        return this;
      }
      
      public final ChatResp clear() {
        clearResult();
        clearBodyId();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Only result is required; bodyId may be left unset.
       */
      public final boolean isInitialized() {
        if (!hasResult) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasResult()) {
          output.writeUInt32(1, getResult());
        }
        if (hasBodyId()) {
          output.writeUInt32(2, getBodyId());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      public int getSerializedSize() {
        int size = 0;
        if (hasResult()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(1, getResult());
        }
        if (hasBodyId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeUInt32Size(2, getBodyId());
        }
        cachedSize = size;
        return size;
      }
      
      /**
       * Tag 8 is result (field 1) and 16 is bodyId (field 2), both varints.
       */
      public ChatResp mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 8: {
              setResult(input.readUInt32());
              break;
            }
            case 16: {
              setBodyId(input.readUInt32());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static ChatResp parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (ChatResp) new ChatResp().mergeFrom(data);
      }
      
      public static ChatResp parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new ChatResp().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Initial login step request: clientRam is required, sig optional, both strings.
     */
    public static final class InitLoginReq extends
        com.google.protobuf.micro.MessageMicro {
      public static final int CLIENT_RAM_FIELD_NUMBER = 1;
      private boolean hasClientRam;
      private java.lang.String clientRam_ = "";
      public boolean hasClientRam() { return hasClientRam; }
      public java.lang.String getClientRam() { return clientRam_; }
      public InitLoginReq setClientRam(java.lang.String value) {
        hasClientRam = true;
        clientRam_ = value;
        return this;
      }
      public InitLoginReq clearClientRam() {
        hasClientRam = false;
        clientRam_ = "";
        return this;
      }
      
      public static final int SIG_FIELD_NUMBER = 2;
      private boolean hasSig;
      private java.lang.String sig_ = "";
      public boolean hasSig() { return hasSig; }
      public java.lang.String getSig() { return sig_; }
      public InitLoginReq setSig(java.lang.String value) {
        hasSig = true;
        sig_ = value;
        return this;
      }
      public InitLoginReq clearSig() {
        hasSig = false;
        sig_ = "";
        return this;
      }
      
      public final InitLoginReq clear() {
        clearClientRam();
        clearSig();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Fails only when clientRam is absent.
       */
      public final boolean isInitialized() {
        if (!hasClientRam) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasClientRam()) {
          output.writeString(1, getClientRam());
        }
        if (hasSig()) {
          output.writeString(2, getSig());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      public int getSerializedSize() {
        int size = 0;
        if (hasClientRam()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getClientRam());
        }
        if (hasSig()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(2, getSig());
        }
        cachedSize = size;
        return size;
      }
      
      public InitLoginReq mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // 10 = field 1 and 18 = field 2, both length-delimited strings.
            case 10: {
              setClientRam(input.readString());
              break;
            }
            case 18: {
              setSig(input.readString());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static InitLoginReq parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (InitLoginReq) new InitLoginReq().mergeFrom(data);
      }
      
      public static InitLoginReq parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new InitLoginReq().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Initial login step response carrying two required strings, clientRam and serverRam.
     */
    public static final class InitLoginResp extends
        com.google.protobuf.micro.MessageMicro {
      public static final int CLIENT_RAM_FIELD_NUMBER = 1;
      private boolean hasClientRam;
      private java.lang.String clientRam_ = "";
      public boolean hasClientRam() { return hasClientRam; }
      public java.lang.String getClientRam() { return clientRam_; }
      public InitLoginResp setClientRam(java.lang.String value) {
        hasClientRam = true;
        clientRam_ = value;
        return this;
      }
      public InitLoginResp clearClientRam() {
        hasClientRam = false;
        clientRam_ = "";
        return this;
      }
      
      public static final int SERVER_RAM_FIELD_NUMBER = 2;
      private boolean hasServerRam;
      private java.lang.String serverRam_ = "";
      public boolean hasServerRam() { return hasServerRam; }
      public java.lang.String getServerRam() { return serverRam_; }
      public InitLoginResp setServerRam(java.lang.String value) {
        hasServerRam = true;
        serverRam_ = value;
        return this;
      }
      public InitLoginResp clearServerRam() {
        hasServerRam = false;
        serverRam_ = "";
        return this;
      }
      
      public final InitLoginResp clear() {
        clearClientRam();
        clearServerRam();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Both strings must be present, checked in field order.
       */
      public final boolean isInitialized() {
        if (!hasClientRam) return false;
        if (!hasServerRam) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasClientRam()) {
          output.writeString(1, getClientRam());
        }
        if (hasServerRam()) {
          output.writeString(2, getServerRam());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      public int getSerializedSize() {
        int size = 0;
        if (hasClientRam()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getClientRam());
        }
        if (hasServerRam()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(2, getServerRam());
        }
        cachedSize = size;
        return size;
      }
      
      public InitLoginResp mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setClientRam(input.readString());
              break;
            }
            case 18: {
              setServerRam(input.readString());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      public static InitLoginResp parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (InitLoginResp) new InitLoginResp().mergeFrom(data);
      }
      
      public static InitLoginResp parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new InitLoginResp().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Single fetch request. infoType and getInfoId are required; getInfoOffset is a signed int32
     * and sParameter raw bytes.
     */
    public static final class GetInfoReq extends
        com.google.protobuf.micro.MessageMicro {
      public static final int INFO_TYPE_FIELD_NUMBER = 1;
      private boolean hasInfoType;
      private java.lang.String infoType_ = "";
      public boolean hasInfoType() { return hasInfoType; }
      public java.lang.String getInfoType() { return infoType_; }
      public GetInfoReq setInfoType(java.lang.String value) {
        hasInfoType = true;
        infoType_ = value;
        return this;
      }
      public GetInfoReq clearInfoType() {
        hasInfoType = false;
        infoType_ = "";
        return this;
      }
      
      public static final int GET_INFO_ID_FIELD_NUMBER = 2;
      private boolean hasGetInfoId;
      /**
       * getInfoId is held in a long and encoded as int64, so negative ids cost ten bytes.
       */
      private long getInfoId_ = 0L;
      public boolean hasGetInfoId() { return hasGetInfoId; }
      public long getGetInfoId() { return getInfoId_; }
      public GetInfoReq setGetInfoId(long value) {
        hasGetInfoId = true;
        getInfoId_ = value;
        return this;
      }
      public GetInfoReq clearGetInfoId() {
        hasGetInfoId = false;
        getInfoId_ = 0L;
        return this;
      }
      
      public static final int GET_INFO_OFFSET_FIELD_NUMBER = 3;
      private boolean hasGetInfoOffset;
      /**
       * Encoded as int32. A negative offset is sign-extended and costs ten varint bytes, while 0
       * to 127 cost one.
       */
      private int getInfoOffset_ = 0;
      public boolean hasGetInfoOffset() { return hasGetInfoOffset; }
      public int getGetInfoOffset() { return getInfoOffset_; }
      public GetInfoReq setGetInfoOffset(int value) {
        hasGetInfoOffset = true;
        getInfoOffset_ = value;
        return this;
      }
      public GetInfoReq clearGetInfoOffset() {
        hasGetInfoOffset = false;
        getInfoOffset_ = 0;
        return this;
      }
      
      public static final int S_PARAMETER_FIELD_NUMBER = 4;
      private boolean hasSParameter;
      private com.google.protobuf.micro.ByteStringMicro sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasSParameter() { return hasSParameter; }
      public com.google.protobuf.micro.ByteStringMicro getSParameter() { return sParameter_; }
      public GetInfoReq setSParameter(com.google.protobuf.micro.ByteStringMicro value) {
        hasSParameter = true;
        sParameter_ = value;
        return this;
      }
      public GetInfoReq clearSParameter() {
        hasSParameter = false;
        sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public final GetInfoReq clear() {
        clearInfoType();
        clearGetInfoId();
        clearGetInfoOffset();
        clearSParameter();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Both infoType and getInfoId must be set; offset and sParameter are optional.
       */
      public final boolean isInitialized() {
        if (!hasInfoType) return false;
        if (!hasGetInfoId) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasInfoType()) {
          output.writeString(1, getInfoType());
        }
        if (hasGetInfoId()) {
          output.writeInt64(2, getGetInfoId());
        }
        if (hasGetInfoOffset()) {
          output.writeInt32(3, getGetInfoOffset());
        }
        if (hasSParameter()) {
          output.writeBytes(4, getSParameter());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: infoType "ab", getInfoId 1 and offset 0 give 4 + 2 + 2 = 8 bytes. The offset is
       * counted because its flag is set, even though its value is 0.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasInfoType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getInfoType());
        }
        if (hasGetInfoId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt64Size(2, getGetInfoId());
        }
        if (hasGetInfoOffset()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt32Size(3, getGetInfoOffset());
        }
        if (hasSParameter()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(4, getSParameter());
        }
        cachedSize = size;
        return size;
      }
      
      public GetInfoReq mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setInfoType(input.readString());
              break;
            }
            // 16 = 2 << 3 | 0 for getInfoId, then 24 = 3 << 3 | 0 for offset and 34 = 4 << 3 | 2
            // for sParameter.
            case 16: {
              setGetInfoId(input.readInt64());
              break;
            }
            case 24: {
              setGetInfoOffset(input.readInt32());
              break;
            }
            case 34: {
              setSParameter(input.readBytes());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      public static GetInfoReq parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (GetInfoReq) new GetInfoReq().mergeFrom(data);
      }
      
      public static GetInfoReq parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new GetInfoReq().mergeFrom(input);
      }
    }
    
  
    
    /**
     * Multi-id fetch request. infoType is required, getInfoIds is a repeated int64 list written
     * element by element, and sParameter is optional bytes.
     */
    public static final class GetMultiInfosReq extends
        com.google.protobuf.micro.MessageMicro {
      public static final int INFO_TYPE_FIELD_NUMBER = 1;
      private boolean hasInfoType;
      private java.lang.String infoType_ = "";
      public boolean hasInfoType() { return hasInfoType; }
      public java.lang.String getInfoType() { return infoType_; }
      public GetMultiInfosReq setInfoType(java.lang.String value) {
        hasInfoType = true;
        infoType_ = value;
        return this;
      }
      public GetMultiInfosReq clearInfoType() {
        hasInfoType = false;
        infoType_ = "";
        return this;
      }
      
      public static final int GET_INFO_IDS_FIELD_NUMBER = 2;
      /**
       * The list starts as the shared immutable Collections.emptyList(). addGetInfoIds swaps in an
       * ArrayList on the first append, so appends must go through that method.
       */
      private java.util.List<java.lang.Long> getInfoIds_ = java.util.Collections.emptyList();
      /**
       * Returns the live backing list, not a copy. While it is still the initial empty list it
       * cannot be appended to directly.
       */
      public java.util.List<java.lang.Long> getGetInfoIdsList() {
        return getInfoIds_;
      }
      public int getGetInfoIdsCount() { return getInfoIds_.size(); }
      /**
       * Unboxes the stored Long. The index must be within 0 to getGetInfoIdsCount()-1, or the list
       * throws.
       */
      public long getGetInfoIds(int index) {
        return getInfoIds_.get(index);
      }
      /**
       * Replaces an existing element only. It never grows the list, so the index must already
       * exist.
       */
      public GetMultiInfosReq setGetInfoIds(int index, long value) {
        getInfoIds_.set(index, value);
        return this;
      }
      /**
       * Appends in call order, and writeTo preserves that order on the wire.
       */
      public GetMultiInfosReq addGetInfoIds(long value) {
        // isEmpty stands in for still holding the shared empty list. If an emptied ArrayList is
        // found instead, replacing it loses nothing.
        if (getInfoIds_.isEmpty()) {
          getInfoIds_ = new java.util.ArrayList<java.lang.Long>();
        }
        getInfoIds_.add(value);
        return this;
      }
      /**
       * Goes back to the shared empty list instead of clearing the ArrayList in place, so a list
       * previously returned by getGetInfoIdsList keeps its elements.
       */
      public GetMultiInfosReq clearGetInfoIds() {
        getInfoIds_ = java.util.Collections.emptyList();
        return this;
      }
      
      public static final int S_PARAMETER_FIELD_NUMBER = 3;
      private boolean hasSParameter;
      private com.google.protobuf.micro.ByteStringMicro sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasSParameter() { return hasSParameter; }
      public com.google.protobuf.micro.ByteStringMicro getSParameter() { return sParameter_; }
      public GetMultiInfosReq setSParameter(com.google.protobuf.micro.ByteStringMicro value) {
        hasSParameter = true;
        sParameter_ = value;
        return this;
      }
      public GetMultiInfosReq clearSParameter() {
        hasSParameter = false;
        sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public final GetMultiInfosReq clear() {
        clearInfoType();
        clearGetInfoIds();
        clearSParameter();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Only infoType is required. An empty id list is valid.
       */
      public final boolean isInitialized() {
        if (!hasInfoType) return false;
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasInfoType()) {
          output.writeString(1, getInfoType());
        }
        // Each id is written with its own tag 16 rather than as one packed block, so n ids produce
        // n tag-value pairs.
        for (java.lang.Long element : getGetInfoIdsList()) {
          output.writeInt64(2, element);
        }
        if (hasSParameter()) {
          output.writeBytes(3, getSParameter());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      public int getSerializedSize() {
        int size = 0;
        if (hasInfoType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getInfoType());
        }
        {
          // Sums the varint sizes of the ids alone; the per-element tag bytes are added separately
          // below.
          int dataSize = 0;
          for (java.lang.Long element : getGetInfoIdsList()) {
            dataSize += com.google.protobuf.micro.CodedOutputStreamMicro
              .computeInt64SizeNoTag(element);
          }
          size += dataSize;
          // Each id needs one tag byte because tag 16 is below 128. Example: ids 5 and 300 give
          // data sizes 1 + 2 = 3, plus 2 tag bytes, 5 in total.
          size += 1 * getGetInfoIdsList().size();
        }
        if (hasSParameter()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(3, getSParameter());
        }
        cachedSize = size;
        return size;
      }
      
      public GetMultiInfosReq mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setInfoType(input.readString());
              break;
            }
            // Each occurrence of tag 16 appends one id, so the ids read back in wire order and
            // accumulate if mergeFrom is called again on the same instance.
            case 16: {
              addGetInfoIds(input.readInt64());
              break;
            }
            case 26: {
              setSParameter(input.readBytes());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      public static GetMultiInfosReq parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (GetMultiInfosReq) new GetMultiInfosReq().mergeFrom(data);
      }
      
      public static GetMultiInfosReq parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new GetMultiInfosReq().mergeFrom(input);
      }
    }
    
    /**
     * Fetch result. infoType is required; infos is a repeated list of Info records, with an
     * optional int64 lastInfoId and sParameter bytes.
     */
    public static final class GetInfoResp extends
        com.google.protobuf.micro.MessageMicro {
      public static final int INFO_TYPE_FIELD_NUMBER = 1;
      private boolean hasInfoType;
      private java.lang.String infoType_ = "";
      public boolean hasInfoType() { return hasInfoType; }
      public java.lang.String getInfoType() { return infoType_; }
      public GetInfoResp setInfoType(java.lang.String value) {
        hasInfoType = true;
        infoType_ = value;
        return this;
      }
      public GetInfoResp clearInfoType() {
        hasInfoType = false;
        infoType_ = "";
        return this;
      }
      
      public static final int INFOS_FIELD_NUMBER = 2;
      /**
       * Starts as the shared immutable empty list until the first addInfos, and is returned live
       * by getInfosList.
       */
      private java.util.List<Info> infos_ = java.util.Collections.emptyList();
      public java.util.List<Info> getInfosList() {
        return infos_;
      }
      public int getInfosCount() { return infos_.size(); }
      public Info getInfos(int index) {
        return infos_.get(index);
      }
      /**
       * Rejects null and replaces an existing entry, so the index must already be in range.
       */
      public GetInfoResp setInfos(int index, Info value) {
        if (value == null) {
          throw new NullPointerException();
        }
        infos_.set(index, value);
        return this;
      }
      /**
       * Rejects null before appending, which lets isInitialized, writeTo and the size loop call
       * methods on each element without checking.
       */
      public GetInfoResp addInfos(Info value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (infos_.isEmpty()) {
          infos_ = new java.util.ArrayList<Info>();
        }
        infos_.add(value);
        return this;
      }
      public GetInfoResp clearInfos() {
        infos_ = java.util.Collections.emptyList();
        return this;
      }
      
      public static final int LAST_INFO_ID_FIELD_NUMBER = 3;
      private boolean hasLastInfoId;
      private long lastInfoId_ = 0L;
      public boolean hasLastInfoId() { return hasLastInfoId; }
      public long getLastInfoId() { return lastInfoId_; }
      public GetInfoResp setLastInfoId(long value) {
        hasLastInfoId = true;
        lastInfoId_ = value;
        return this;
      }
      public GetInfoResp clearLastInfoId() {
        hasLastInfoId = false;
        lastInfoId_ = 0L;
        return this;
      }
      
      public static final int S_PARAMETER_FIELD_NUMBER = 4;
      private boolean hasSParameter;
      private com.google.protobuf.micro.ByteStringMicro sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasSParameter() { return hasSParameter; }
      public com.google.protobuf.micro.ByteStringMicro getSParameter() { return sParameter_; }
      public GetInfoResp setSParameter(com.google.protobuf.micro.ByteStringMicro value) {
        hasSParameter = true;
        sParameter_ = value;
        return this;
      }
      public GetInfoResp clearSParameter() {
        hasSParameter = false;
        sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public final GetInfoResp clear() {
        clearInfoType();
        clearInfos();
        clearLastInfoId();
        clearSParameter();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Requires infoType and then checks every Info. A single Pair without a key anywhere in the
       * list fails the whole response.
       */
      public final boolean isInitialized() {
        if (!hasInfoType) return false;
        for (Info element : getInfosList()) {
          if (!element.isInitialized()) return false;
        }
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasInfoType()) {
          output.writeString(1, getInfoType());
        }
        // Writes each Info as its own length-delimited entry under tag 18, in list order.
        for (Info element : getInfosList()) {
          output.writeMessage(2, element);
        }
        if (hasLastInfoId()) {
          output.writeInt64(3, getLastInfoId());
        }
        if (hasSParameter()) {
          output.writeBytes(4, getSParameter());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Each list element adds tag, length and body. Example: two empty Info records add 2 bytes
       * each, so 4 bytes.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasInfoType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getInfoType());
        }
        for (Info element : getInfosList()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(2, element);
        }
        if (hasLastInfoId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt64Size(3, getLastInfoId());
        }
        if (hasSParameter()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(4, getSParameter());
        }
        cachedSize = size;
        return size;
      }
      
      public GetInfoResp mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setInfoType(input.readString());
              break;
            }
            // 18 = 2 << 3 | 2. Each occurrence parses a new Info and appends it, so repeated
            // entries accumulate rather than replace.
            case 18: {
              Info value = new Info();
              input.readMessage(value);
              addInfos(value);
              break;
            }
            case 24: {
              setLastInfoId(input.readInt64());
              break;
            }
            case 34: {
              setSParameter(input.readBytes());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      public static GetInfoResp parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (GetInfoResp) new GetInfoResp().mergeFrom(data);
      }
      
      public static GetInfoResp parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new GetInfoResp().mergeFrom(input);
      }
    }
    
    /**
     * Same layout as GetInfoResp, with identical field numbers, tags and rules, answering the
     * multi-id request.
     */
    public static final class GetMultiInfosResp extends
    com.google.protobuf.micro.MessageMicro {
      public static final int INFO_TYPE_FIELD_NUMBER = 1;
      private boolean hasInfoType;
      private java.lang.String infoType_ = "";
      public boolean hasInfoType() { return hasInfoType; }
      public java.lang.String getInfoType() { return infoType_; }
      public GetMultiInfosResp setInfoType(java.lang.String value) {
        hasInfoType = true;
        infoType_ = value;
        return this;
      }
      public GetMultiInfosResp clearInfoType() {
        hasInfoType = false;
        infoType_ = "";
        return this;
      }
      
      public static final int INFOS_FIELD_NUMBER = 2;
      /**
       * Shares the lazy-list scheme: an immutable empty list until addInfos first appends.
       */
      private java.util.List<Info> infos_ = java.util.Collections.emptyList();
      public java.util.List<Info> getInfosList() {
        return infos_;
      }
      public int getInfosCount() { return infos_.size(); }
      public Info getInfos(int index) {
        return infos_.get(index);
      }
      public GetMultiInfosResp setInfos(int index, Info value) {
        if (value == null) {
          throw new NullPointerException();
        }
        infos_.set(index, value);
        return this;
      }
      public GetMultiInfosResp addInfos(Info value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (infos_.isEmpty()) {
          infos_ = new java.util.ArrayList<Info>();
        }
        infos_.add(value);
        return this;
      }
      public GetMultiInfosResp clearInfos() {
        infos_ = java.util.Collections.emptyList();
        return this;
      }
      
      public static final int LAST_INFO_ID_FIELD_NUMBER = 3;
      private boolean hasLastInfoId;
      private long lastInfoId_ = 0L;
      public boolean hasLastInfoId() { return hasLastInfoId; }
      public long getLastInfoId() { return lastInfoId_; }
      public GetMultiInfosResp setLastInfoId(long value) {
        hasLastInfoId = true;
        lastInfoId_ = value;
        return this;
      }
      public GetMultiInfosResp clearLastInfoId() {
        hasLastInfoId = false;
        lastInfoId_ = 0L;
        return this;
      }
      
      public static final int S_PARAMETER_FIELD_NUMBER = 4;
      private boolean hasSParameter;
      private com.google.protobuf.micro.ByteStringMicro sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
      public boolean hasSParameter() { return hasSParameter; }
      public com.google.protobuf.micro.ByteStringMicro getSParameter() { return sParameter_; }
      public GetMultiInfosResp setSParameter(com.google.protobuf.micro.ByteStringMicro value) {
        hasSParameter = true;
        sParameter_ = value;
        return this;
      }
      public GetMultiInfosResp clearSParameter() {
        hasSParameter = false;
        sParameter_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
        return this;
      }
      
      public final GetMultiInfosResp clear() {
        clearInfoType();
        clearInfos();
        clearLastInfoId();
        clearSParameter();
        cachedSize = -1;
        return this;
      }
      
      /**
       * infoType is required and every Info in the list must pass its own check.
       */
      public final boolean isInitialized() {
        if (!hasInfoType) return false;
        for (Info element : getInfosList()) {
          if (!element.isInitialized()) return false;
        }
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        if (hasInfoType()) {
          output.writeString(1, getInfoType());
        }
        for (Info element : getInfosList()) {
          output.writeMessage(2, element);
        }
        if (hasLastInfoId()) {
          output.writeInt64(3, getLastInfoId());
        }
        if (hasSParameter()) {
          output.writeBytes(4, getSParameter());
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Sums the same way as GetInfoResp.getSerializedSize, including one message-size entry per
       * list element.
       */
      public int getSerializedSize() {
        int size = 0;
        if (hasInfoType()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(1, getInfoType());
        }
        for (Info element : getInfosList()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(2, element);
        }
        if (hasLastInfoId()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt64Size(3, getLastInfoId());
        }
        if (hasSParameter()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeBytesSize(4, getSParameter());
        }
        cachedSize = size;
        return size;
      }
      
      public GetMultiInfosResp mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10: {
              setInfoType(input.readString());
              break;
            }
            // Appends a freshly parsed Info for each tag 18 occurrence, keeping wire order.
            case 18: {
              Info value = new Info();
              input.readMessage(value);
              addInfos(value);
              break;
            }
            case 24: {
              setLastInfoId(input.readInt64());
              break;
            }
            case 34: {
              setSParameter(input.readBytes());
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }
      public static GetMultiInfosResp parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (GetMultiInfosResp) new GetMultiInfosResp().mergeFrom(data);
      }
      
      public static GetMultiInfosResp parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new GetMultiInfosResp().mergeFrom(input);
      }
    }
  
    
    /**
     * Holds an ordered list of Pair entries under field 1 and nothing else.
     */
    public static final class Info extends
        com.google.protobuf.micro.MessageMicro {
      public static final int PROPERTY_PAIRS_FIELD_NUMBER = 1;
      private java.util.List<Pair> propertyPairs_ = java.util.Collections.emptyList();
      public java.util.List<Pair> getPropertyPairsList() {
        return propertyPairs_;
      }
      public int getPropertyPairsCount() { return propertyPairs_.size(); }
      public Pair getPropertyPairs(int index) {
        return propertyPairs_.get(index);
      }
      public Info setPropertyPairs(int index, Pair value) {
        if (value == null) {
          throw new NullPointerException();
        }
        propertyPairs_.set(index, value);
        return this;
      }
      /**
       * Rejects null, then switches from the shared empty list to an ArrayList on the first
       * append.
       */
      public Info addPropertyPairs(Pair value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (propertyPairs_.isEmpty()) {
          propertyPairs_ = new java.util.ArrayList<Pair>();
        }
        propertyPairs_.add(value);
        return this;
      }
      public Info clearPropertyPairs() {
        propertyPairs_ = java.util.Collections.emptyList();
        return this;
      }
      
      public final Info clear() {
        clearPropertyPairs();
        cachedSize = -1;
        return this;
      }
      
      /**
       * Passes only when every Pair carries a key. An Info with no pairs passes.
       */
      public final boolean isInitialized() {
        for (Pair element : getPropertyPairsList()) {
          if (!element.isInitialized()) return false;
        }
        return true;
      }
      
      public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
          throws java.io.IOException {
        for (Pair element : getPropertyPairsList()) {
          output.writeMessage(1, element);
        }
      }
      
      private int cachedSize = -1;
      public int getCachedSize() {
        if (cachedSize < 0) {
          getSerializedSize();
        }
        return cachedSize;
      }
      
      /**
       * Example: two pairs, each with a 1-byte key and no value, have bodies of 1 + 1 + 1 = 3
       * bytes. Each therefore adds 1 + 1 + 3 = 5, giving 10.
       */
      public int getSerializedSize() {
        int size = 0;
        for (Pair element : getPropertyPairsList()) {
          size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeMessageSize(1, element);
        }
        cachedSize = size;
        return size;
      }
      
      public Info mergeFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Tag 10 is field 1 length-delimited. Each occurrence appends one new Pair.
            case 10: {
              Pair value = new Pair();
              input.readMessage(value);
              addPropertyPairs(value);
              break;
            }
            default: {
              if (!parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public static Info parseFrom(byte[] data)
          throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
        return (Info) new Info().mergeFrom(data);
      }
      
      public static Info parseFrom(
              com.google.protobuf.micro.CodedInputStreamMicro input)
              throws java.io.IOException {
        return new Info().mergeFrom(input);
      }
    }
    
    /**
     * User status query. Its only content is a repeated list of ReqEQ1User entries under field 1.
     */
    public static final class Ex1QueryUserStatusReq extends
    com.google.protobuf.micro.MessageMicro {
  public static final int USER_LIST_FIELD_NUMBER = 1;
  private java.util.List<ReqEQ1User> userList_ = java.util.Collections.emptyList();
  public java.util.List<ReqEQ1User> getUserListList() {
    return userList_;
  }
  public int getUserListCount() { return userList_.size(); }
  public ReqEQ1User getUserList(int index) {
    return userList_.get(index);
  }
  public Ex1QueryUserStatusReq setUserList(int index, ReqEQ1User value) {
    if (value == null) {
      throw new NullPointerException();
    }
    userList_.set(index, value);
    return this;
  }
  /**
   * Rejects null and lazily replaces the shared empty list before appending.
   */
  public Ex1QueryUserStatusReq addUserList(ReqEQ1User value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (userList_.isEmpty()) {
      userList_ = new java.util.ArrayList<ReqEQ1User>();
    }
    userList_.add(value);
    return this;
  }
  public Ex1QueryUserStatusReq clearUserList() {
    userList_ = java.util.Collections.emptyList();
    return this;
  }
  
  public final Ex1QueryUserStatusReq clear() {
    clearUserList();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Each entry must have userid and userType set. An empty list passes.
   */
  public final boolean isInitialized() {
    for (ReqEQ1User element : getUserListList()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    for (ReqEQ1User element : getUserListList()) {
      output.writeMessage(1, element);
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  public int getSerializedSize() {
    int size = 0;
    for (ReqEQ1User element : getUserListList()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeMessageSize(1, element);
    }
    cachedSize = size;
    return size;
  }
  
  /**
   * Each tag 10 occurrence parses one ReqEQ1User and appends it in wire order.
   */
  public Ex1QueryUserStatusReq mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          ReqEQ1User value = new ReqEQ1User();
          input.readMessage(value);
          addUserList(value);
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
  
  
  public static Ex1QueryUserStatusReq parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (Ex1QueryUserStatusReq) new Ex1QueryUserStatusReq().mergeFrom(data);
  }
  
  public static Ex1QueryUserStatusReq parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new Ex1QueryUserStatusReq().mergeFrom(input);
  }
}

/**
 * Reply to the status query: a repeated list of RespEQ1User entries under field 1.
 */
public static final class Ex1QueryUserStatusResp extends
    com.google.protobuf.micro.MessageMicro {
  public static final int USER_LIST_FIELD_NUMBER = 1;
  private java.util.List<RespEQ1User> userList_ = java.util.Collections.emptyList();
  public java.util.List<RespEQ1User> getUserListList() {
    return userList_;
  }
  public int getUserListCount() { return userList_.size(); }
  public RespEQ1User getUserList(int index) {
    return userList_.get(index);
  }
  public Ex1QueryUserStatusResp setUserList(int index, RespEQ1User value) {
    if (value == null) {
      throw new NullPointerException();
    }
    userList_.set(index, value);
    return this;
  }
  /**
   * Same lazy-list append as the request side, with a null guard.
   */
  public Ex1QueryUserStatusResp addUserList(RespEQ1User value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (userList_.isEmpty()) {
      userList_ = new java.util.ArrayList<RespEQ1User>();
    }
    userList_.add(value);
    return this;
  }
  public Ex1QueryUserStatusResp clearUserList() {
    userList_ = java.util.Collections.emptyList();
    return this;
  }
  
  public final Ex1QueryUserStatusResp clear() {
    clearUserList();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Each entry must have userid, userType and status set.
   */
  public final boolean isInitialized() {
    for (RespEQ1User element : getUserListList()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    for (RespEQ1User element : getUserListList()) {
      output.writeMessage(1, element);
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  public int getSerializedSize() {
    int size = 0;
    for (RespEQ1User element : getUserListList()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeMessageSize(1, element);
    }
    cachedSize = size;
    return size;
  }
  
  /**
   * Appends one RespEQ1User per tag 10 occurrence. Unknown tags go to parseUnknownField.
   */
  public Ex1QueryUserStatusResp mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          RespEQ1User value = new RespEQ1User();
          input.readMessage(value);
          addUserList(value);
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
  
  public static Ex1QueryUserStatusResp parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (Ex1QueryUserStatusResp) new Ex1QueryUserStatusResp().mergeFrom(data);
  }
  
  public static Ex1QueryUserStatusResp parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new Ex1QueryUserStatusResp().mergeFrom(input);
  }
}

/**
 * One entry of a status query. userid and userType are required strings; appId is an optional
 * uint32 whose default is 0, unlike LoginReq's 2000.
 */
public static final class ReqEQ1User extends
    com.google.protobuf.micro.MessageMicro {
  public static final int USERID_FIELD_NUMBER = 1;
  private boolean hasUserid;
  private java.lang.String userid_ = "";
  public boolean hasUserid() { return hasUserid; }
  public java.lang.String getUserid() { return userid_; }
  public ReqEQ1User setUserid(java.lang.String value) {
    hasUserid = true;
    userid_ = value;
    return this;
  }
  public ReqEQ1User clearUserid() {
    hasUserid = false;
    userid_ = "";
    return this;
  }
  
  public static final int USER_TYPE_FIELD_NUMBER = 2;
  private boolean hasUserType;
  private java.lang.String userType_ = "";
  public boolean hasUserType() { return hasUserType; }
  public java.lang.String getUserType() { return userType_; }
  public ReqEQ1User setUserType(java.lang.String value) {
    hasUserType = true;
    userType_ = value;
    return this;
  }
  public ReqEQ1User clearUserType() {
    hasUserType = false;
    userType_ = "";
    return this;
  }
  
  public static final int APP_ID_FIELD_NUMBER = 3;
  private boolean hasAppId;
  private int appId_ = 0;
  public boolean hasAppId() { return hasAppId; }
  public int getAppId() { return appId_; }
  public ReqEQ1User setAppId(int value) {
    hasAppId = true;
    appId_ = value;
    return this;
  }
  public ReqEQ1User clearAppId() {
    hasAppId = false;
    appId_ = 0;
    return this;
  }
  
  public final ReqEQ1User clear() {
    clearUserid();
    clearUserType();
    clearAppId();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Fails when either required string is absent; appId is not checked.
   */
  public final boolean isInitialized() {
    if (!hasUserid) return false;
    if (!hasUserType) return false;
    return true;
  }
  
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    if (hasUserid()) {
      output.writeString(1, getUserid());
    }
    if (hasUserType()) {
      output.writeString(2, getUserType());
    }
    if (hasAppId()) {
      output.writeUInt32(3, getAppId());
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  /**
   * Example: userid "ab" and userType "c" give 4 + 3 = 7 bytes; appId adds 2 or more when set.
   */
  public int getSerializedSize() {
    int size = 0;
    if (hasUserid()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(1, getUserid());
    }
    if (hasUserType()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(2, getUserType());
    }
    if (hasAppId()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeUInt32Size(3, getAppId());
    }
    cachedSize = size;
    return size;
  }
  
  public ReqEQ1User mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          setUserid(input.readString());
          break;
        }
        case 18: {
          setUserType(input.readString());
          break;
        }
        // 24 = 3 << 3 | 0 for appId, a varint.
        case 24: {
          setAppId(input.readUInt32());
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  
  public static ReqEQ1User parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (ReqEQ1User) new ReqEQ1User().mergeFrom(data);
  }
  
  public static ReqEQ1User parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new ReqEQ1User().mergeFrom(input);
  }
}

/**
 * One entry of a status reply with eight fields. userid, userType and status are required; jid,
 * appId, platform, mobileType and clientVer are optional.
 */
public static final class RespEQ1User extends
    com.google.protobuf.micro.MessageMicro {
  public static final int USERID_FIELD_NUMBER = 1;
  private boolean hasUserid;
  private java.lang.String userid_ = "";
  public boolean hasUserid() { return hasUserid; }
  public java.lang.String getUserid() { return userid_; }
  public RespEQ1User setUserid(java.lang.String value) {
    hasUserid = true;
    userid_ = value;
    return this;
  }
  public RespEQ1User clearUserid() {
    hasUserid = false;
    userid_ = "";
    return this;
  }
  
  public static final int USER_TYPE_FIELD_NUMBER = 2;
  private boolean hasUserType;
  private java.lang.String userType_ = "";
  public boolean hasUserType() { return hasUserType; }
  public java.lang.String getUserType() { return userType_; }
  public RespEQ1User setUserType(java.lang.String value) {
    hasUserType = true;
    userType_ = value;
    return this;
  }
  public RespEQ1User clearUserType() {
    hasUserType = false;
    userType_ = "";
    return this;
  }
  
  public static final int STATUS_FIELD_NUMBER = 3;
  private boolean hasStatus;
  /**
   * status is written as int32, so a negative status costs ten varint bytes.
   */
  private int status_ = 0;
  public boolean hasStatus() { return hasStatus; }
  public int getStatus() { return status_; }
  public RespEQ1User setStatus(int value) {
    hasStatus = true;
    status_ = value;
    return this;
  }
  public RespEQ1User clearStatus() {
    hasStatus = false;
    status_ = 0;
    return this;
  }
  
  public static final int JID_FIELD_NUMBER = 4;
  private boolean hasJid;
  private java.lang.String jid_ = "";
  public boolean hasJid() { return hasJid; }
  public java.lang.String getJid() { return jid_; }
  public RespEQ1User setJid(java.lang.String value) {
    hasJid = true;
    jid_ = value;
    return this;
  }
  public RespEQ1User clearJid() {
    hasJid = false;
    jid_ = "";
    return this;
  }
  
  public static final int APP_ID_FIELD_NUMBER = 5;
  private boolean hasAppId;
  private int appId_ = 0;
  public boolean hasAppId() { return hasAppId; }
  public int getAppId() { return appId_; }
  public RespEQ1User setAppId(int value) {
    hasAppId = true;
    appId_ = value;
    return this;
  }
  public RespEQ1User clearAppId() {
    hasAppId = false;
    appId_ = 0;
    return this;
  }
  
  public static final int PLATFORM_FIELD_NUMBER = 6;
  private boolean hasPlatform;
  private java.lang.String platform_ = "";
  public boolean hasPlatform() { return hasPlatform; }
  public java.lang.String getPlatform() { return platform_; }
  public RespEQ1User setPlatform(java.lang.String value) {
    hasPlatform = true;
    platform_ = value;
    return this;
  }
  public RespEQ1User clearPlatform() {
    hasPlatform = false;
    platform_ = "";
    return this;
  }
  
  public static final int MOBILE_TYPE_FIELD_NUMBER = 7;
  private boolean hasMobileType;
  private java.lang.String mobileType_ = "";
  public boolean hasMobileType() { return hasMobileType; }
  public java.lang.String getMobileType() { return mobileType_; }
  public RespEQ1User setMobileType(java.lang.String value) {
    hasMobileType = true;
    mobileType_ = value;
    return this;
  }
  public RespEQ1User clearMobileType() {
    hasMobileType = false;
    mobileType_ = "";
    return this;
  }
  
  public static final int CLIENT_VER_FIELD_NUMBER = 8;
  private boolean hasClientVer;
  private int clientVer_ = 0;
  public boolean hasClientVer() { return hasClientVer; }
  public int getClientVer() { return clientVer_; }
  public RespEQ1User setClientVer(int value) {
    hasClientVer = true;
    clientVer_ = value;
    return this;
  }
  public RespEQ1User clearClientVer() {
    hasClientVer = false;
    clientVer_ = 0;
    return this;
  }
  
  public final RespEQ1User clear() {
    clearUserid();
    clearUserType();
    clearStatus();
    clearJid();
    clearAppId();
    clearPlatform();
    clearMobileType();
    clearClientVer();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Checks the three required fields in order and returns false at the first one missing.
   */
  public final boolean isInitialized() {
    if (!hasUserid) return false;
    if (!hasUserType) return false;
    if (!hasStatus) return false;
    return true;
  }
  
  /**
   * Emits fields 1 to 8 in order. status uses int32, while appId and clientVer use uint32.
   */
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    if (hasUserid()) {
      output.writeString(1, getUserid());
    }
    if (hasUserType()) {
      output.writeString(2, getUserType());
    }
    if (hasStatus()) {
      output.writeInt32(3, getStatus());
    }
    if (hasJid()) {
      output.writeString(4, getJid());
    }
    if (hasAppId()) {
      output.writeUInt32(5, getAppId());
    }
    if (hasPlatform()) {
      output.writeString(6, getPlatform());
    }
    if (hasMobileType()) {
      output.writeString(7, getMobileType());
    }
    if (hasClientVer()) {
      output.writeUInt32(8, getClientVer());
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  /**
   * Example: userid "ab", userType "c" and status 0 give 4 + 3 + 2 = 9 bytes.
   */
  public int getSerializedSize() {
    int size = 0;
    if (hasUserid()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(1, getUserid());
    }
    if (hasUserType()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(2, getUserType());
    }
    if (hasStatus()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeInt32Size(3, getStatus());
    }
    if (hasJid()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(4, getJid());
    }
    if (hasAppId()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeUInt32Size(5, getAppId());
    }
    if (hasPlatform()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(6, getPlatform());
    }
    if (hasMobileType()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(7, getMobileType());
    }
    if (hasClientVer()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeUInt32Size(8, getClientVer());
    }
    cachedSize = size;
    return size;
  }
  
  /**
   * Tags 10, 18, 24, 34, 40, 50, 58 and 64 map to fields 1 to 8. Fields 3, 5 and 8 are varints
   * (wire type 0), the rest length-delimited.
   */
  public RespEQ1User mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          setUserid(input.readString());
          break;
        }
        case 18: {
          setUserType(input.readString());
          break;
        }
        case 24: {
          setStatus(input.readInt32());
          break;
        }
        case 34: {
          setJid(input.readString());
          break;
        }
        case 40: {
          setAppId(input.readUInt32());
          break;
        }
        case 50: {
          setPlatform(input.readString());
          break;
        }
        case 58: {
          setMobileType(input.readString());
          break;
        }
        case 64: {
          setClientVer(input.readUInt32());
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  
  public static RespEQ1User parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (RespEQ1User) new RespEQ1User().mergeFrom(data);
  }
  
  public static RespEQ1User parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new RespEQ1User().mergeFrom(input);
  }
}

/**
 * Generic service call: a required uint32 serviceId and a required opaque request byte string,
 * which this class neither decodes nor validates.
 */
public static final class Service_Req extends
    com.google.protobuf.micro.MessageMicro {
  public static final int SERVICE_ID_FIELD_NUMBER = 1;
  private boolean hasServiceId;
  private int serviceId_ = 0;
  public boolean hasServiceId() { return hasServiceId; }
  public int getServiceId() { return serviceId_; }
  public Service_Req setServiceId(int value) {
    hasServiceId = true;
    serviceId_ = value;
    return this;
  }
  public Service_Req clearServiceId() {
    hasServiceId = false;
    serviceId_ = 0;
    return this;
  }
  
  public static final int REQUEST_FIELD_NUMBER = 2;
  private boolean hasRequest;
  private com.google.protobuf.micro.ByteStringMicro request_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
  public boolean hasRequest() { return hasRequest; }
  public com.google.protobuf.micro.ByteStringMicro getRequest() { return request_; }
  public Service_Req setRequest(com.google.protobuf.micro.ByteStringMicro value) {
    hasRequest = true;
    request_ = value;
    return this;
  }
  public Service_Req clearRequest() {
    hasRequest = false;
    request_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
    return this;
  }
  
  public final Service_Req clear() {
    clearServiceId();
    clearRequest();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Both serviceId and request must be present. An empty request byte string counts, provided it
   * was set.
   */
  public final boolean isInitialized() {
    if (!hasServiceId) return false;
    if (!hasRequest) return false;
    return true;
  }
  
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    if (hasServiceId()) {
      output.writeUInt32(1, getServiceId());
    }
    if (hasRequest()) {
      output.writeBytes(2, getRequest());
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  /**
   * Example: serviceId 1 and a 4-byte request give 2 + (1 + 1 + 4) = 8 bytes.
   */
  public int getSerializedSize() {
    int size = 0;
    if (hasServiceId()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeUInt32Size(1, getServiceId());
    }
    if (hasRequest()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeBytesSize(2, getRequest());
    }
    cachedSize = size;
    return size;
  }
  
  public Service_Req mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // 8 = 1 << 3 | 0 for serviceId; the next case, 18 = 2 << 3 | 2, is the request bytes.
        case 8: {
          setServiceId(input.readUInt32());
          break;
        }
        case 18: {
          setRequest(input.readBytes());
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
  
  public static Service_Req parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (Service_Req) new Service_Req().mergeFrom(data);
  }
  
  public static Service_Req parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new Service_Req().mergeFrom(input);
  }
}

/**
 * Reply counterpart of Service_Req: a required serviceId and a required opaque response byte
 * string.
 */
public static final class Service_Resp extends
    com.google.protobuf.micro.MessageMicro {
  public static final int SERVICE_ID_FIELD_NUMBER = 1;
  private boolean hasServiceId;
  private int serviceId_ = 0;
  public boolean hasServiceId() { return hasServiceId; }
  public int getServiceId() { return serviceId_; }
  public Service_Resp setServiceId(int value) {
    hasServiceId = true;
    serviceId_ = value;
    return this;
  }
  public Service_Resp clearServiceId() {
    hasServiceId = false;
    serviceId_ = 0;
    return this;
  }
  
  public static final int RESPONSE_FIELD_NUMBER = 2;
  private boolean hasResponse;
  private com.google.protobuf.micro.ByteStringMicro response_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
  public boolean hasResponse() { return hasResponse; }
  public com.google.protobuf.micro.ByteStringMicro getResponse() { return response_; }
  public Service_Resp setResponse(com.google.protobuf.micro.ByteStringMicro value) {
    hasResponse = true;
    response_ = value;
    return this;
  }
  public Service_Resp clearResponse() {
    hasResponse = false;
    response_ = com.google.protobuf.micro.ByteStringMicro.EMPTY;
    return this;
  }
  
  public final Service_Resp clear() {
    clearServiceId();
    clearResponse();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Both fields must be present for the reply to pass.
   */
  public final boolean isInitialized() {
    if (!hasServiceId) return false;
    if (!hasResponse) return false;
    return true;
  }
  
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    if (hasServiceId()) {
      output.writeUInt32(1, getServiceId());
    }
    if (hasResponse()) {
      output.writeBytes(2, getResponse());
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  public int getSerializedSize() {
    int size = 0;
    if (hasServiceId()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeUInt32Size(1, getServiceId());
    }
    if (hasResponse()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeBytesSize(2, getResponse());
    }
    cachedSize = size;
    return size;
  }
  
  public Service_Resp mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Same tags as Service_Req: 8 for the id and 18 for the response bytes.
        case 8: {
          setServiceId(input.readUInt32());
          break;
        }
        case 18: {
          setResponse(input.readBytes());
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
  
  public static Service_Resp parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (Service_Resp) new Service_Resp().mergeFrom(data);
  }
  
  public static Service_Resp parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new Service_Resp().mergeFrom(input);
  }
}

/**
 * User record: a required userid string plus an ordered list of Pair properties under field 2.
 */
public static final class User extends
    com.google.protobuf.micro.MessageMicro {
  public static final int USERID_FIELD_NUMBER = 1;
  private boolean hasUserid;
  private java.lang.String userid_ = "";
  public boolean hasUserid() { return hasUserid; }
  public java.lang.String getUserid() { return userid_; }
  public User setUserid(java.lang.String value) {
    hasUserid = true;
    userid_ = value;
    return this;
  }
  public User clearUserid() {
    hasUserid = false;
    userid_ = "";
    return this;
  }
  
  public static final int PROPERTY_PAIRS_FIELD_NUMBER = 2;
  private java.util.List<Pair> propertyPairs_ = java.util.Collections.emptyList();
  public java.util.List<Pair> getPropertyPairsList() {
    return propertyPairs_;
  }
  public int getPropertyPairsCount() { return propertyPairs_.size(); }
  public Pair getPropertyPairs(int index) {
    return propertyPairs_.get(index);
  }
  public User setPropertyPairs(int index, Pair value) {
    if (value == null) {
      throw new NullPointerException();
    }
    propertyPairs_.set(index, value);
    return this;
  }
  /**
   * Rejects null and lazily replaces the shared empty list before appending, as in Info.
   */
  public User addPropertyPairs(Pair value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (propertyPairs_.isEmpty()) {
      propertyPairs_ = new java.util.ArrayList<Pair>();
    }
    propertyPairs_.add(value);
    return this;
  }
  public User clearPropertyPairs() {
    propertyPairs_ = java.util.Collections.emptyList();
    return this;
  }
  
  public final User clear() {
    clearUserid();
    clearPropertyPairs();
    cachedSize = -1;
    return this;
  }
  
  /**
   * Requires userid and a key in every Pair; an empty property list passes.
   */
  public final boolean isInitialized() {
    if (!hasUserid) return false;
    for (Pair element : getPropertyPairsList()) {
      if (!element.isInitialized()) return false;
    }
    return true;
  }
  
  public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
      throws java.io.IOException {
    if (hasUserid()) {
      output.writeString(1, getUserid());
    }
    for (Pair element : getPropertyPairsList()) {
      output.writeMessage(2, element);
    }
  }
  
  private int cachedSize = -1;
  public int getCachedSize() {
    if (cachedSize < 0) {
      getSerializedSize();
    }
    return cachedSize;
  }
  
  /**
   * Example: userid "ab" and one Pair with a 1-byte key give 4 + (1 + 1 + 3) = 9 bytes.
   */
  public int getSerializedSize() {
    int size = 0;
    if (hasUserid()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeStringSize(1, getUserid());
    }
    for (Pair element : getPropertyPairsList()) {
      size += com.google.protobuf.micro.CodedOutputStreamMicro
        .computeMessageSize(2, element);
    }
    cachedSize = size;
    return size;
  }
  
  public User mergeFrom(
      com.google.protobuf.micro.CodedInputStreamMicro input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          setUserid(input.readString());
          break;
        }
        // 18 = 2 << 3 | 2. Each occurrence parses one Pair and appends it in wire order.
        case 18: {
          Pair value = new Pair();
          input.readMessage(value);
          addPropertyPairs(value);
          break;
        }
        default: {
          if (!parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
  
  public static User parseFrom(byte[] data)
      throws com.google.protobuf.micro.InvalidProtocolBufferMicroException {
    return (User) new User().mergeFrom(data);
  }
  
  public static User parseFrom(
          com.google.protobuf.micro.CodedInputStreamMicro input)
          throws java.io.IOException {
    return new User().mergeFrom(input);
  }
}
}
