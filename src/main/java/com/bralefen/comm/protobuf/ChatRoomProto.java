/*
 * Defines the protocol-buffer messages of a chat-room protocol on the micro runtime: key/value
 * pairs, users, rooms, join, detail and quit requests with their replies, per-room notices, and
 * the ChatRoomPacket envelope, which carries an upstream ChatRoomUpToServer or a downstream
 * ChatRoomDownToUser. Every singular field pairs its value with a presence flag, and every
 * repeated field starts as the shared empty list and becomes an ArrayList on its first add.
 * writeTo emits only present fields, in ascending field number, and getSerializedSize sums the
 * same fields and stores the total in cachedSize for getCachedSize. mergeFrom reads tags until 0
 * and dispatches on the encoded tag, building nested messages through the input stream, while
 * isInitialized checks required fields down the whole nesting.
 */
package com.bralefen.comm.protobuf;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the nested message classes, which refer to one another by simple name: ChatRoom holds
 * CRPair and CRUser values, the request and reply types hold a ChatRoom, and the envelope holds
 * both direction wrappers. A forward reference such as ChatRoomDownToUser using ChatRoomNewMsg,
 * which is declared further down, is legal in Java.
 */
public final class ChatRoomProto {

    /**
     * The private constructor keeps the holder from being instantiated, so only the static nested
     * classes are ever created.
     */
    private ChatRoomProto() {}

    /**
     * Key/value record used as the element type of CRUser's two setting lists and of ChatRoom's
     * property list: a string key under field 1 and raw bytes under field 2. It counts as
     * initialized only when the key is present, so a parent holding a keyless pair also fails
     * isInitialized.
     */
    public static final class CRPair extends MessageMicro {
      public static final int KEY_FIELD_NUMBER = 1;
		/**
		 * Presence is tracked apart from the value because writeTo and getSerializedSize test only
		 * this flag: a key explicitly set to the default still goes on the wire, while a key that
		 * was never set is left out.
		 */
		private boolean hasKey;
		private String key_ = "";
		public String getKey() { return key_; }
		public boolean hasKey() { return hasKey; }
		/**
		 * Unlike the setters for message-typed fields further down, this setter makes no null
		 * check and stores the argument as given; it also leaves cachedSize untouched.
		 */
		public CRPair setKey(String value) {
			hasKey = true;
			key_ = value;
			return this;
		}
		/**
		 * Drops presence as well as the value, so the key disappears from the output and
		 * isInitialized returns false again until setKey is called.
		 */
		public CRPair clearKey() {
			hasKey = false;
			key_ = "";
			return this;
		}

		public static final int VALUE_FIELD_NUMBER = 2;
		private boolean hasValue;
		/**
		 * Starts as the runtime's shared empty byte string and is restored to it on clear, so
		 * getValue never returns null unless null was passed to setValue.
		 */
		private ByteStringMicro value_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getValue() { return value_; }
		public boolean hasValue() { return hasValue; }
		/**
		 * Stores the given byte string reference directly; hasValue becomes true even for an empty
		 * byte string, so the field is then written with a zero-length payload.
		 */
		public CRPair setValue(ByteStringMicro value) {
			hasValue = true;
			value_ = value;
			return this;
		}
		public CRPair clearValue() {
			hasValue = false;
			value_ = ByteStringMicro.EMPTY;
			return this;
		}


		/**
		 * Serialized size from the last getSerializedSize call, with -1 meaning not yet computed.
		 * Only getSerializedSize and clear write it; the setters do not, so after changing fields
		 * the size has to be recomputed through getSerializedSize before the cached value is
		 * relied upon.
		 */
		private int cachedSize = -1;

		/**
		 * Resets every field and the size cache so the instance can be reused. This matters before
		 * a second mergeFrom, which overwrites singular fields but would otherwise keep anything
		 * absent from the new input.
		 */
		public final CRPair clear() {
			clearKey();
			clearValue();
			cachedSize = -1;
			return this;
		}

		/**
		 * Only the key is required; a pair with a key and no value is valid, while a pair carrying
		 * only a value is not.
		 */
		public final boolean isInitialized() {
			if (!hasKey) return false;
			return true;
		}

		/**
		 * Writes key then value. For example, key "a" with no value produces three bytes: tag 10
		 * (field 1, length-delimited), length 1, then the single UTF-8 byte.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasKey) {
				output.writeString(1, getKey());
			}
			if (hasValue) {
				output.writeBytes(2, getValue());
			}
		}

		/**
		 * Lazily fills the cache by running the full size pass, then returns it. Because setters
		 * do not reset cachedSize, a value computed before a later change is returned unchanged.
		 */
		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * Adds tag plus payload size for each present field. For key "ab" and value of three
		 * bytes: 1 + 1 + 2 = 4 for the key and 1 + 1 + 3 = 5 for the value, so 9, which is also
		 * stored in cachedSize.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasKey) {
				size += CodedOutputStreamMicro.computeStringSize(1, getKey());
			}

			if (hasValue) {
				size += CodedOutputStreamMicro.computeBytesSize(2, getValue());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * Each tag is the field number shifted left three bits, ORed with the wire type: 10 is
		 * field 1 and 18 is field 2, both length-delimited (type 2). A field that appears twice in
		 * the input keeps the last value read.
		 */
		public CRPair mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					// readTag yields 0 at the end of the input or of the enclosing length-limited
					// nested message, which ends this parse successfully.
					case 0:
						return this;
					default: {
						// Fields with any other tag are handed to the inherited parseUnknownField,
						// which skips them; a false result ends the message at that point and
						// returns what has been read so far.
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setKey(input.readString());
						break;
					}
					case 18: {
						setValue(input.readBytes());
						break;
					}
				}
			}
		}

		/**
		 * The inherited byte-array mergeFrom returns the base message type, hence the cast.
		 * Malformed bytes surface as InvalidProtocolBufferMicroException; nothing here calls
		 * isInitialized, so a caller needing the key has to check it afterwards.
		 */
		public static CRPair parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (CRPair) new CRPair().mergeFrom(data);
		}

		/**
		 * Reads from an already positioned stream until tag 0, so it is meant for a stream holding
		 * exactly one CRPair or one bounded by a limit.
		 */
		public static CRPair parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new CRPair().mergeFrom(input);
		}
    }

    /**
     * User record: id bytes (1), name string (2), public and private setting lists of CRPair (3
     * and 4), an int status (5) and opaque bytes (6). It has no required field of its own;
     * isInitialized fails only when a listed pair lacks its key.
     */
    public static final class CRUser extends MessageMicro {
      public static final int USERID_FIELD_NUMBER = 1;
		private boolean hasUserid;
		private ByteStringMicro userid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getUserid() { return userid_; }
		public boolean hasUserid() { return hasUserid; }
		public CRUser setUserid(ByteStringMicro value) {
			hasUserid = true;
			userid_ = value;
			return this;
		}
		public CRUser clearUserid() {
			hasUserid = false;
			userid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int NAME_FIELD_NUMBER = 2;
		private boolean hasName;
		private String name_ = "";
		public String getName() { return name_; }
		public boolean hasName() { return hasName; }
		public CRUser setName(String value) {
			hasName = true;
			name_ = value;
			return this;
		}
		public CRUser clearName() {
			hasName = false;
			name_ = "";
			return this;
		}

		public static final int PUBLICSETTING_FIELD_NUMBER = 3;
		/**
		 * Holds the shared immutable empty list until the first addPublicsetting. The getter
		 * returns this field itself, so once the ArrayList exists, changes made through the
		 * returned list change the message directly.
		 */
		private List<CRPair> publicsetting_ = Collections.emptyList();
		public List<CRPair> getPublicsettingList() {
			return publicsetting_;
		}
		public int getPublicsettingCount() { return publicsetting_.size(); }
		public CRPair getPublicsetting(int index) {
			return publicsetting_.get(index);
		}
		/**
		 * Replaces an existing element only: index must be below getPublicsettingCount, and while
		 * the list is still the shared empty list no index is accepted. A null value throws before
		 * anything changes.
		 */
		public CRUser setPublicsetting(int index, CRPair value) {
			if (null == value) {
        	     throw new java.lang.NullPointerException();
        	}
			publicsetting_.set(index, value);
			return this;
		}
		/**
		 * Null is rejected before the list is touched. The isEmpty test swaps the immutable empty
		 * list for a fresh ArrayList the first time, so adds never reach the shared list.
		 */
		public CRUser addPublicsetting(CRPair value) {
        	 if (null == value) {
        		 throw new java.lang.NullPointerException();
        	 }
			if (publicsetting_.isEmpty()) {
				publicsetting_ = new ArrayList<CRPair>();
			}
			publicsetting_.add(value);
			return this;
		}
		/**
		 * Reassigns the shared empty list instead of emptying the current one, so a list obtained
		 * earlier from getPublicsettingList keeps its elements and is no longer attached to this
		 * message.
		 */
		public CRUser clearPublicsetting() {
			publicsetting_ = Collections.emptyList();
			return this;
		}

		public static final int PRIVATESETTING_FIELD_NUMBER = 4;
		/**
		 * Same lifecycle as the public list but under field 4: shared empty list first, fresh
		 * ArrayList after the first add, reassigned to the empty list on clear.
		 */
		private List<CRPair> privatesetting_ = Collections.emptyList();
		public List<CRPair> getPrivatesettingList() {
			return privatesetting_;
		}
		public int getPrivatesettingCount() { return privatesetting_.size(); }
		public CRPair getPrivatesetting(int index) {
			return privatesetting_.get(index);
		}
		/**
		 * As with the public list, the index must already exist; set cannot grow the list, only
		 * addPrivatesetting can.
		 */
		public CRUser setPrivatesetting(int index, CRPair value) {
			if (null == value) {
             	 throw new java.lang.NullPointerException();
          		}
			privatesetting_.set(index, value);
			return this;
		}
		public CRUser addPrivatesetting(CRPair value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			if (privatesetting_.isEmpty()) {
				privatesetting_ = new ArrayList<CRPair>();
			}
			privatesetting_.add(value);
			return this;
		}
		public CRUser clearPrivatesetting() {
			privatesetting_ = Collections.emptyList();
			return this;
		}

		public static final int STATUS_FIELD_NUMBER = 5;
		private boolean hasStatus;
		/**
		 * Encoded as int32, so a negative status is sign-extended and costs ten varint bytes on
		 * the wire, whereas values 0 to 127 take one.
		 */
		private int status_ = 0;
		public int getStatus() { return status_; }
		public boolean hasStatus() { return hasStatus; }
		public CRUser setStatus(int value) {
			hasStatus = true;
			status_ = value;
			return this;
		}
		public CRUser clearStatus() {
			hasStatus = false;
			status_ = 0;
			return this;
		}

		public static final int USERDATA_FIELD_NUMBER = 6;
		private boolean hasUserdata;
		private ByteStringMicro userdata_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getUserdata() { return userdata_; }
		public boolean hasUserdata() { return hasUserdata; }
		public CRUser setUserdata(ByteStringMicro value) {
			hasUserdata = true;
			userdata_ = value;
			return this;
		}
		public CRUser clearUserdata() {
			hasUserdata = false;
			userdata_ = ByteStringMicro.EMPTY;
			return this;
		}


		/**
		 * Size cache for this user; -1 until getSerializedSize runs, reset to -1 by clear and left
		 * untouched by every setter.
		 */
		private int cachedSize = -1;

		/**
		 * Resets all six fields; both lists go back to the shared empty list, detaching any list a
		 * caller still holds.
		 */
		public final CRUser clear() {
			clearUserid();
			clearName();
			clearPublicsetting();
			clearPrivatesetting();
			clearStatus();
			clearUserdata();
			cachedSize = -1;
			return this;
		}

		/**
		 * Walks both setting lists in order and fails on the first pair without a key; with empty
		 * lists, or no fields at all, the user is valid.
		 */
		public final boolean isInitialized() {
			// no required field group
			for (CRPair element : getPublicsettingList()) {
				if (!element.isInitialized()) return false;
			}

			for (CRPair element : getPrivatesettingList()) {
				if (!element.isInitialized()) return false;
			}

			return true;
		}

		/**
		 * Repeated fields are written one record per element, not packed: two public settings
		 * yield two separate field-3 entries, each with its own length prefix, in list order.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasUserid) {
				output.writeBytes(1, getUserid());
			}
			if (hasName) {
				output.writeString(2, getName());
			}
			for (CRPair element : getPublicsettingList()) {
				output.writeMessage(3, element);
			}
			for (CRPair element : getPrivatesettingList()) {
				output.writeMessage(4, element);
			}
			if (hasStatus) {
				output.writeInt32(5, getStatus());
			}
			if (hasUserdata) {
				output.writeBytes(6, getUserdata());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * computeMessageSize covers the tag, the length prefix and the nested pair's own size, so
		 * each list element adds at least two bytes even for a pair with nothing set.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasUserid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getUserid());
			}

			if (hasName) {
				size += CodedOutputStreamMicro.computeStringSize(2, getName());
			}

			for (CRPair element : getPublicsettingList()) {
				size += CodedOutputStreamMicro.computeMessageSize(3, element);
			}
			for (CRPair element : getPrivatesettingList()) {
				size += CodedOutputStreamMicro.computeMessageSize(4, element);
			}
			if (hasStatus) {
				size += CodedOutputStreamMicro.computeInt32Size(5, getStatus());
			}

			if (hasUserdata) {
				size += CodedOutputStreamMicro.computeBytesSize(6, getUserdata());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * Each occurrence of tag 26 (field 3) or 34 (field 4) appends a new pair, so list order
		 * follows input order; 40 is field 5 as a varint (type 0) and 50 is field 6,
		 * length-delimited.
		 */
		public CRUser mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setUserid(input.readBytes());
						break;
					}
					case 18: {
						setName(input.readString());
						break;
					}
					// readMessage limits the nested parse to the element's length prefix, so the
					// CRPair's own mergeFrom stops at tag 0 when that limit is reached and parsing
					// resumes in this user.
					case 26: {
						CRPair value = new CRPair();
						input.readMessage(value);
						addPublicsetting(value);
						break;
					}
					case 34: {
						CRPair value = new CRPair();
						input.readMessage(value);
						addPrivatesetting(value);
						break;
					}
					case 40: {
						setStatus(input.readInt32());
						break;
					}
					case 50: {
						setUserdata(input.readBytes());
						break;
					}
				}
			}
		}

		/**
		 * Casts the inherited byte-array parse result to CRUser; a message that reads without
		 * error may still fail isInitialized if a setting has no key.
		 */
		public static CRUser parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (CRUser) new CRUser().mergeFrom(data);
		}

		public static CRUser parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new CRUser().mergeFrom(input);
		}
    }

    /**
     * Room record: id bytes (1), name (3), version, highest message id and member limit as uint64
     * (4, 5, 6), type string (7), property pairs (8), member users (9) and opaque bytes (13).
     * mergeFrom has no case for field 2 or 10 to 12, so those numbers are skipped as unknown.
     */
    public static final class ChatRoom extends MessageMicro {
      public static final int ROOMID_FIELD_NUMBER = 1;
		private boolean hasRoomid;
		private ByteStringMicro roomid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getRoomid() { return roomid_; }
		public boolean hasRoomid() { return hasRoomid; }
		public ChatRoom setRoomid(ByteStringMicro value) {
			hasRoomid = true;
			roomid_ = value;
			return this;
		}
		public ChatRoom clearRoomid() {
			hasRoomid = false;
			roomid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int NAME_FIELD_NUMBER = 3;
		private boolean hasName;
		private String name_ = "";
		public String getName() { return name_; }
		public boolean hasName() { return hasName; }
		public ChatRoom setName(String value) {
			hasName = true;
			name_ = value;
			return this;
		}
		public ChatRoom clearName() {
			hasName = false;
			name_ = "";
			return this;
		}

		public static final int VERSION_FIELD_NUMBER = 4;
		private boolean hasVersion;
		/**
		 * Stored as a signed long but written as uint64, so every bit pattern round-trips: a wire
		 * value above Long.MAX_VALUE reads back as a negative long, and writing that long restores
		 * the same value.
		 */
		private long version_ = 0L;
		public long getVersion() { return version_; }
		public boolean hasVersion() { return hasVersion; }
		public ChatRoom setVersion(long value) {
			hasVersion = true;
			version_ = value;
			return this;
		}
		public ChatRoom clearVersion() {
			hasVersion = false;
			version_ = 0L;
			return this;
		}

		/**
		 * Same uint64 handling as version; a value of 0 still goes on the wire when hasMaxmsgid is
		 * true.
		 */
		public static final int MAXMSGID_FIELD_NUMBER = 5;
		private boolean hasMaxmsgid;
		private long maxmsgid_ = 0L;
		public long getMaxmsgid() { return maxmsgid_; }
		public boolean hasMaxmsgid() { return hasMaxmsgid; }
		public ChatRoom setMaxmsgid(long value) {
			hasMaxmsgid = true;
			maxmsgid_ = value;
			return this;
		}
		public ChatRoom clearMaxmsgid() {
			hasMaxmsgid = false;
			maxmsgid_ = 0L;
			return this;
		}

		public static final int MEMCOUNTLIMIT_FIELD_NUMBER = 6;
		private boolean hasMemcountlimit;
		private long memcountlimit_ = 0L;
		public long getMemcountlimit() { return memcountlimit_; }
		public boolean hasMemcountlimit() { return hasMemcountlimit; }
		public ChatRoom setMemcountlimit(long value) {
			hasMemcountlimit = true;
			memcountlimit_ = value;
			return this;
		}
		public ChatRoom clearMemcountlimit() {
			hasMemcountlimit = false;
			memcountlimit_ = 0L;
			return this;
		}

		public static final int ROOMTYPE_FIELD_NUMBER = 7;
		private boolean hasRoomtype;
		private String roomtype_ = "";
		public String getRoomtype() { return roomtype_; }
		public boolean hasRoomtype() { return hasRoomtype; }
		public ChatRoom setRoomtype(String value) {
			hasRoomtype = true;
			roomtype_ = value;
			return this;
		}
		public ChatRoom clearRoomtype() {
			hasRoomtype = false;
			roomtype_ = "";
			return this;
		}

		public static final int PROPERTIES_FIELD_NUMBER = 8;
		/**
		 * Property list starting as the shared empty list; its getter returns the live list once
		 * addProperties has created the ArrayList.
		 */
		private List<CRPair> properties_ = Collections.emptyList();
		public List<CRPair> getPropertiesList() {
			return properties_;
		}
		public int getPropertiesCount() { return properties_.size(); }
		public CRPair getProperties(int index) {
			return properties_.get(index);
		}
		public ChatRoom setProperties(int index, CRPair value) {
			if (null == value) {
        		  throw new java.lang.NullPointerException();
        		 }
			properties_.set(index, value);
			return this;
		}
		/**
		 * The null check runs first, so a rejected value never replaces the shared empty list with
		 * an empty ArrayList.
		 */
		public ChatRoom addProperties(CRPair value) {
			if (null == value) {
        		  throw new java.lang.NullPointerException();
        		 }
			if (properties_.isEmpty()) {
				properties_ = new ArrayList<CRPair>();
			}
			properties_.add(value);
			return this;
		}
		public ChatRoom clearProperties() {
			properties_ = Collections.emptyList();
			return this;
		}

		public static final int MEMBERS_FIELD_NUMBER = 9;
		/**
		 * Member list of CRUser; each member's own setting lists are checked by isInitialized
		 * through the room.
		 */
		private List<CRUser> members_ = Collections.emptyList();
		public List<CRUser> getMembersList() {
			return members_;
		}
		public int getMembersCount() { return members_.size(); }
		public CRUser getMembers(int index) {
			return members_.get(index);
		}
		/**
		 * index must refer to an existing member; on a room with no members added yet, set cannot
		 * succeed.
		 */
		public ChatRoom setMembers(int index, CRUser value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			members_.set(index, value);
			return this;
		}
		public ChatRoom addMembers(CRUser value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			if (members_.isEmpty()) {
				members_ = new ArrayList<CRUser>();
			}
			members_.add(value);
			return this;
		}
		/**
		 * Reassigns rather than empties, so member lists held by callers stay unchanged and
		 * separate from this room.
		 */
		public ChatRoom clearMembers() {
			members_ = Collections.emptyList();
			return this;
		}

		public static final int PARTNERDATA_FIELD_NUMBER = 13;
		private boolean hasPartnerdata;
		/**
		 * Opaque byte payload stored and written as given; nothing here inspects its contents.
		 */
		private ByteStringMicro partnerdata_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getPartnerdata() { return partnerdata_; }
		public boolean hasPartnerdata() { return hasPartnerdata; }
		public ChatRoom setPartnerdata(ByteStringMicro value) {
			hasPartnerdata = true;
			partnerdata_ = value;
			return this;
		}
		public ChatRoom clearPartnerdata() {
			hasPartnerdata = false;
			partnerdata_ = ByteStringMicro.EMPTY;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears all nine fields and the size cache, leaving a room that fails isInitialized until
		 * a room id is set again.
		 */
		public final ChatRoom clear() {
			clearRoomid();
			clearName();
			clearVersion();
			clearMaxmsgid();
			clearMemcountlimit();
			clearRoomtype();
			clearProperties();
			clearMembers();
			clearPartnerdata();
			cachedSize = -1;
			return this;
		}

		/**
		 * The room id is required: without it the method returns false before looking at any
		 * element. With it, every property must have its key and every member's settings must have
		 * keys.
		 */
		public final boolean isInitialized() {
			if (hasRoomid) {
				for (CRPair element : getPropertiesList()) {
					if (!element.isInitialized()) return false;
				}

				for (CRUser element : getMembersList()) {
					if (!element.isInitialized()) return false;
				}

				return true;
			}

			return false;
		}

		/**
		 * Field 2 is never written, so output numbers run 1, 3 to 9, then 13, each only when
		 * present.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoomid) {
				output.writeBytes(1, getRoomid());
			}
			if (hasName) {
				output.writeString(3, getName());
			}
			if (hasVersion) {
				output.writeUInt64(4, getVersion());
			}
			if (hasMaxmsgid) {
				output.writeUInt64(5, getMaxmsgid());
			}
			if (hasMemcountlimit) {
				output.writeUInt64(6, getMemcountlimit());
			}
			if (hasRoomtype) {
				output.writeString(7, getRoomtype());
			}
			for (CRPair element : getPropertiesList()) {
				output.writeMessage(8, element);
			}
			for (CRUser element : getMembersList()) {
				output.writeMessage(9, element);
			}
			if (hasPartnerdata) {
				output.writeBytes(13, getPartnerdata());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * uint64 fields use varint length: a version of 300 needs a one-byte tag plus two varint
		 * bytes, 3 bytes in all, while a version of 5 needs 2.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasRoomid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getRoomid());
			}

			if (hasName) {
				size += CodedOutputStreamMicro.computeStringSize(3, getName());
			}

			if (hasVersion) {
				size += CodedOutputStreamMicro.computeUInt64Size(4, getVersion());
			}

			if (hasMaxmsgid) {
				size += CodedOutputStreamMicro.computeUInt64Size(5, getMaxmsgid());
			}

			if (hasMemcountlimit) {
				size += CodedOutputStreamMicro.computeUInt64Size(6, getMemcountlimit());
			}

			if (hasRoomtype) {
				size += CodedOutputStreamMicro.computeStringSize(7, getRoomtype());
			}

			for (CRPair element : getPropertiesList()) {
				size += CodedOutputStreamMicro.computeMessageSize(8, element);
			}
			for (CRUser element : getMembersList()) {
				size += CodedOutputStreamMicro.computeMessageSize(9, element);
			}
			if (hasPartnerdata) {
				size += CodedOutputStreamMicro.computeBytesSize(13, getPartnerdata());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 26 is field 3 as a string, 32, 40 and 48 are fields 4, 5 and 6 as varints, 58 is field
		 * 7, 66 and 74 are fields 8 and 9, and 106 is field 13, because 13 shifted by three is
		 * 104, plus wire type 2.
		 */
		public ChatRoom mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setRoomid(input.readBytes());
						break;
					}
					case 26: {
						setName(input.readString());
						break;
					}
					case 32: {
						setVersion(input.readUInt64());
						break;
					}
					case 40: {
						setMaxmsgid(input.readUInt64());
						break;
					}
					case 48: {
						setMemcountlimit(input.readUInt64());
						break;
					}
					case 58: {
						setRoomtype(input.readString());
						break;
					}
					// Each property record becomes a new CRPair appended in input order; a
					// duplicate key produces two entries rather than replacing one.
					case 66: {
						CRPair value = new CRPair();
						input.readMessage(value);
						addProperties(value);
						break;
					}
					// Members are parsed as complete CRUser messages, including their nested
					// setting lists, within the length limit of each record.
					case 74: {
						CRUser value = new CRUser();
						input.readMessage(value);
						addMembers(value);
						break;
					}
					case 106: {
						setPartnerdata(input.readBytes());
						break;
					}
				}
			}
		}

		public static ChatRoom parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ChatRoom) new ChatRoom().mergeFrom(data);
		}

		public static ChatRoom parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ChatRoom().mergeFrom(input);
		}
    }

    /**
     * Join request: room id bytes (1, required), an optional full ChatRoom (2), an int32 user-id
     * type (3) and opaque user bytes (4).
     */
    public static final class ApplyJoinChatRoomRequest extends MessageMicro {
      public static final int ROOMID_FIELD_NUMBER = 1;
		private boolean hasRoomid;
		private ByteStringMicro roomid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getRoomid() { return roomid_; }
		public boolean hasRoomid() { return hasRoomid; }
		public ApplyJoinChatRoomRequest setRoomid(ByteStringMicro value) {
			hasRoomid = true;
			roomid_ = value;
			return this;
		}
		public ApplyJoinChatRoomRequest clearRoomid() {
			hasRoomid = false;
			roomid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int ROOM_FIELD_NUMBER = 2;
		private boolean hasRoom;
		/**
		 * Null until setRoom is called and after clearRoom, so getRoom can return null; hasRoom is
		 * the test to use before dereferencing it.
		 */
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		/**
		 * Keeps the caller's ChatRoom reference rather than a copy, so later changes to that room
		 * show up in this request and its serialized form.
		 */
		public ApplyJoinChatRoomRequest setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		/**
		 * Resetting to null along with the flag keeps the rule that room_ is non-null exactly when
		 * hasRoom is true.
		 */
		public ApplyJoinChatRoomRequest clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}

		public static final int USERID_TYPE_FIELD_NUMBER = 3;
		private boolean hasUseridType;
		/**
		 * int32 on the wire, so a negative type costs ten bytes like other sign-extended int32
		 * fields.
		 */
		private int useridType_ = 0;
		public int getUseridType() { return useridType_; }
		public boolean hasUseridType() { return hasUseridType; }
		public ApplyJoinChatRoomRequest setUseridType(int value) {
			hasUseridType = true;
			useridType_ = value;
			return this;
		}
		public ApplyJoinChatRoomRequest clearUseridType() {
			hasUseridType = false;
			useridType_ = 0;
			return this;
		}

		public static final int USERDATA_FIELD_NUMBER = 4;
		private boolean hasUserdata;
		private ByteStringMicro userdata_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getUserdata() { return userdata_; }
		public boolean hasUserdata() { return hasUserdata; }
		public ApplyJoinChatRoomRequest setUserdata(ByteStringMicro value) {
			hasUserdata = true;
			userdata_ = value;
			return this;
		}
		public ApplyJoinChatRoomRequest clearUserdata() {
			hasUserdata = false;
			userdata_ = ByteStringMicro.EMPTY;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears the id, nested room, type and user bytes, and the size cache.
		 */
		public final ApplyJoinChatRoomRequest clear() {
			clearRoomid();
			clearRoom();
			clearUseridType();
			clearUserdata();
			cachedSize = -1;
			return this;
		}

		/**
		 * Fails without a room id. The nested check runs only when hasRoom is true, which also
		 * keeps it from dereferencing a null room_, and it fails if that room lacks its own id.
		 */
		public final boolean isInitialized() {
			if (!hasRoomid) return false;

			if (hasRoom && !room_.isInitialized()) return false;

			return true;
		}

		/**
		 * The nested room is written with its length prefix via writeMessage, so its size must
		 * reflect its current contents when this runs.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoomid) {
				output.writeBytes(1, getRoomid());
			}
			if (hasRoom) {
				output.writeMessage(2, getRoom());
			}
			if (hasUseridType) {
				output.writeInt32(3, getUseridType());
			}
			if (hasUserdata) {
				output.writeBytes(4, getUserdata());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoomid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getRoomid());
			}

			// Includes the nested room's full encoded size plus its tag and length prefix.
			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(2, getRoom());
			}

			if (hasUseridType) {
				size += CodedOutputStreamMicro.computeInt32Size(3, getUseridType());
			}

			if (hasUserdata) {
				size += CodedOutputStreamMicro.computeBytesSize(4, getUserdata());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 10 is the room id, 18 is field 2 as an embedded message, 24 is field 3 as a varint and
		 * 34 is field 4 as bytes.
		 */
		public ApplyJoinChatRoomRequest mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setRoomid(input.readBytes());
						break;
					}
					// A second room record in the input creates a new ChatRoom and replaces the
					// first entirely instead of merging the two.
					case 18: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
					case 24: {
						setUseridType(input.readInt32());
						break;
					}
					case 34: {
						setUserdata(input.readBytes());
						break;
					}
				}
			}
		}

		/**
		 * Parses a whole byte array into a fresh request; a missing room id is not reported here
		 * but by isInitialized.
		 */
		public static ApplyJoinChatRoomRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ApplyJoinChatRoomRequest) new ApplyJoinChatRoomRequest().mergeFrom(data);
		}

		public static ApplyJoinChatRoomRequest parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ApplyJoinChatRoomRequest().mergeFrom(input);
		}
    }

    /**
     * Join reply holding only an optional ChatRoom under field 1; an instance with nothing set is
     * still valid.
     */
    public static final class ApplyJoinChatRoomResponse extends MessageMicro {
      public static final int ROOM_FIELD_NUMBER = 1;
		private boolean hasRoom;
		/**
		 * Null until a room is set, so getRoom returns null on a reply parsed from input without
		 * field 1.
		 */
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		public ApplyJoinChatRoomResponse setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		public ApplyJoinChatRoomResponse clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}


		private int cachedSize = -1;

		public final ApplyJoinChatRoomResponse clear() {
			clearRoom();
			cachedSize = -1;
			return this;
		}

		/**
		 * The only rule is inherited from the nested room: if present, it must carry a room id.
		 */
		public final boolean isInitialized() {
			if (hasRoom && !room_.isInitialized()) return false;

			return true;
		}

		/**
		 * Writes nothing at all when no room is set, so an empty reply serializes to zero bytes.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoom) {
				output.writeMessage(1, getRoom());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(1, getRoom());
			}

			cachedSize = size;
			return size;
		}

		public ApplyJoinChatRoomResponse mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					// Tag 10 here is field 1 as an embedded message, not bytes: the number is the
					// same, but this case parses it as a ChatRoom.
					case 10: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
				}
			}
		}

		public static ApplyJoinChatRoomResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ApplyJoinChatRoomResponse) new ApplyJoinChatRoomResponse().mergeFrom(data);
		}

		public static ApplyJoinChatRoomResponse parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ApplyJoinChatRoomResponse().mergeFrom(input);
		}
    }

    /**
     * 获取房间
     *
     * 
     */
    public static final class GetChatRoomDetailRequest extends MessageMicro {
      /**
       * Field 1 is the required room id of the detail request; index (2) and offset (3) are
       * optional int32 values.
       */
      public static final int ROOMID_FIELD_NUMBER = 1;
		private boolean hasRoomid;
		private ByteStringMicro roomid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getRoomid() { return roomid_; }
		public boolean hasRoomid() { return hasRoomid; }
		public GetChatRoomDetailRequest setRoomid(ByteStringMicro value) {
			hasRoomid = true;
			roomid_ = value;
			return this;
		}
		public GetChatRoomDetailRequest clearRoomid() {
			hasRoomid = false;
			roomid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int INDEX_FIELD_NUMBER = 2;
		private boolean hasIndex;
		/**
		 * Written as int32, so values 0 to 127 take one varint byte and negative values take ten.
		 */
		private int index_ = 0;
		public int getIndex() { return index_; }
		public boolean hasIndex() { return hasIndex; }
		public GetChatRoomDetailRequest setIndex(int value) {
			hasIndex = true;
			index_ = value;
			return this;
		}
		public GetChatRoomDetailRequest clearIndex() {
			hasIndex = false;
			index_ = 0;
			return this;
		}

		public static final int OFFSET_FIELD_NUMBER = 3;
		private boolean hasOffset;
		private int offset_ = 0;
		public int getOffset() { return offset_; }
		public boolean hasOffset() { return hasOffset; }
		public GetChatRoomDetailRequest setOffset(int value) {
			hasOffset = true;
			offset_ = value;
			return this;
		}
		public GetChatRoomDetailRequest clearOffset() {
			hasOffset = false;
			offset_ = 0;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears all three fields and the size cache.
		 */
		public final GetChatRoomDetailRequest clear() {
			clearRoomid();
			clearIndex();
			clearOffset();
			cachedSize = -1;
			return this;
		}

		/**
		 * Only the room id matters; index and offset may be absent.
		 */
		public final boolean isInitialized() {
			if (!hasRoomid) return false;

			return true;
		}

		/**
		 * Writes id, index, offset in that order, each only when its flag is set, so an index of 0
		 * that was set explicitly is still written.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoomid) {
				output.writeBytes(1, getRoomid());
			}
			if (hasIndex) {
				output.writeInt32(2, getIndex());
			}
			if (hasOffset) {
				output.writeInt32(3, getOffset());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * Example: a 4-byte id, index 2 and offset 20 give 1 + 1 + 4 = 6, then 2 and 2, for 10
		 * bytes.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasRoomid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getRoomid());
			}

			if (hasIndex) {
				size += CodedOutputStreamMicro.computeInt32Size(2, getIndex());
			}

			if (hasOffset) {
				size += CodedOutputStreamMicro.computeInt32Size(3, getOffset());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 16 and 24 are fields 2 and 3 as varints; a repeated index or offset keeps the last value
		 * read.
		 */
		public GetChatRoomDetailRequest mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setRoomid(input.readBytes());
						break;
					}
					case 16: {
						setIndex(input.readInt32());
						break;
					}
					case 24: {
						setOffset(input.readInt32());
						break;
					}
				}
			}
		}

		/**
		 * Casts the inherited byte-array result to this type; validity is checked separately
		 * through isInitialized.
		 */
		public static GetChatRoomDetailRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (GetChatRoomDetailRequest) new GetChatRoomDetailRequest().mergeFrom(data);
		}

		public static GetChatRoomDetailRequest parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new GetChatRoomDetailRequest().mergeFrom(input);
		}
    }

    /**
     * Detail reply: a single optional ChatRoom under field 1, the same shape as the join and quit
     * replies.
     */
    public static final class GetChatRoomDetailResponse extends MessageMicro {
      public static final int ROOM_FIELD_NUMBER = 1;
		private boolean hasRoom;
		/**
		 * Stays null until set, so callers test hasRoom before using getRoom.
		 */
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		public GetChatRoomDetailResponse setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		public GetChatRoomDetailResponse clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}


		private int cachedSize = -1;

		public final GetChatRoomDetailResponse clear() {
			clearRoom();
			cachedSize = -1;
			return this;
		}

		/**
		 * Valid when the room is absent, or present with its own room id and valid properties and
		 * members.
		 */
		public final boolean isInitialized() {
			if (hasRoom && !room_.isInitialized()) return false;

			return true;
		}

		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoom) {
				output.writeMessage(1, getRoom());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(1, getRoom());
			}

			cachedSize = size;
			return size;
		}

		public GetChatRoomDetailResponse mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					// The returned room, including its members and properties, is parsed in full
					// within the record's length limit.
					case 10: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
				}
			}
		}

		public static GetChatRoomDetailResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (GetChatRoomDetailResponse) new GetChatRoomDetailResponse().mergeFrom(data);
		}

		public static GetChatRoomDetailResponse parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new GetChatRoomDetailResponse().mergeFrom(input);
		}
    }

    /**
     * 退出房间
     *
     * 
     */
    public static final class QuitChatRoomRequest extends MessageMicro {
      /**
       * Quit request: required room id (1) and an optional ChatRoom (2), with the same tag layout
       * as the first two fields of the join request.
       */
      public static final int ROOMID_FIELD_NUMBER = 1;
		private boolean hasRoomid;
		private ByteStringMicro roomid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getRoomid() { return roomid_; }
		public boolean hasRoomid() { return hasRoomid; }
		public QuitChatRoomRequest setRoomid(ByteStringMicro value) {
			hasRoomid = true;
			roomid_ = value;
			return this;
		}
		public QuitChatRoomRequest clearRoomid() {
			hasRoomid = false;
			roomid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int ROOM_FIELD_NUMBER = 2;
		private boolean hasRoom;
		/**
		 * Null while unset, like the other nested-message fields here.
		 */
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		public QuitChatRoomRequest setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		public QuitChatRoomRequest clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}


		private int cachedSize = -1;

		public final QuitChatRoomRequest clear() {
			clearRoomid();
			clearRoom();
			cachedSize = -1;
			return this;
		}

		/**
		 * Same rule as the join request: room id required, and any nested room must be valid
		 * itself.
		 */
		public final boolean isInitialized() {
			if (!hasRoomid) return false;

			if (hasRoom && !room_.isInitialized()) return false;

			return true;
		}

		/**
		 * An initialized request always writes the id first; writeTo itself does not refuse output
		 * when the id is missing.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoomid) {
				output.writeBytes(1, getRoomid());
			}
			if (hasRoom) {
				output.writeMessage(2, getRoom());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoomid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getRoomid());
			}

			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(2, getRoom());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 10 reads the id bytes and 18 reads field 2 as a nested ChatRoom, replacing any earlier
		 * one.
		 */
		public QuitChatRoomRequest mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setRoomid(input.readBytes());
						break;
					}
					case 18: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
				}
			}
		}

		public static QuitChatRoomRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (QuitChatRoomRequest) new QuitChatRoomRequest().mergeFrom(data);
		}

		public static QuitChatRoomRequest parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new QuitChatRoomRequest().mergeFrom(input);
		}
    }

    /**
     * Quit reply with only an optional ChatRoom under field 1.
     */
    public static final class QuitChatRoomResponse extends MessageMicro {
      public static final int ROOM_FIELD_NUMBER = 1;
		private boolean hasRoom;
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		public QuitChatRoomResponse setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		public QuitChatRoomResponse clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}


		private int cachedSize = -1;

		public final QuitChatRoomResponse clear() {
			clearRoom();
			cachedSize = -1;
			return this;
		}

		/**
		 * Only the nested room's validity is checked; an empty reply passes.
		 */
		public final boolean isInitialized() {
			if (hasRoom && !room_.isInitialized()) return false;

			return true;
		}

		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoom) {
				output.writeMessage(1, getRoom());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(1, getRoom());
			}

			cachedSize = size;
			return size;
		}

		public QuitChatRoomResponse mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					// Field 1 here is parsed as an embedded ChatRoom, even though the same tag
					// value means id bytes in the request types.
					case 10: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
				}
			}
		}

		public static QuitChatRoomResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (QuitChatRoomResponse) new QuitChatRoomResponse().mergeFrom(data);
		}

		public static QuitChatRoomResponse parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new QuitChatRoomResponse().mergeFrom(input);
		}
    }

    /**
     * 信息处理
     *
     * 
     */
    public static final class ChatRoomUpToServer extends MessageMicro {
      /**
       * Upstream payload: a required uint32 payload type (1) plus optional detail, join and quit
       * requests (3, 4, 5). isInitialized accepts any combination of the three, including none or
       * all of them, and field 2 is not read.
       */
      public static final int PAYLOADTYPE_FIELD_NUMBER = 1;
		private boolean hasPayloadtype;
		private int payloadtype_ = 0;
		public int getPayloadtype() { return payloadtype_; }
		public boolean hasPayloadtype() { return hasPayloadtype; }
		public ChatRoomUpToServer setPayloadtype(int value) {
			hasPayloadtype = true;
			payloadtype_ = value;
			return this;
		}
		public ChatRoomUpToServer clearPayloadtype() {
			hasPayloadtype = false;
			payloadtype_ = 0;
			return this;
		}

		public static final int GETCHATROOMINFOREQ_FIELD_NUMBER = 3;
		private boolean hasGetchatroominforeq;
		/**
		 * Null until set, like the other nested requests below; the matching has flag is the only
		 * test for presence.
		 */
		private GetChatRoomDetailRequest getchatroominforeq_ = null;
		public boolean hasGetchatroominforeq() { return hasGetchatroominforeq; }
		public GetChatRoomDetailRequest getGetchatroominforeq() {
			return getchatroominforeq_;
		}
		/**
		 * Rejects null before setting the flag, so a failed call leaves the message unchanged.
		 */
		public ChatRoomUpToServer setGetchatroominforeq(GetChatRoomDetailRequest value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasGetchatroominforeq = true;
			getchatroominforeq_ = value;
			return this;
		}
		public ChatRoomUpToServer clearGetchatroominforeq() {
			hasGetchatroominforeq = false;
			getchatroominforeq_ = null;
			return this;
		}

		public static final int APPLYJOINCHATROOMREQ_FIELD_NUMBER = 4;
		private boolean hasApplyjoinchatroomreq;
		private ApplyJoinChatRoomRequest applyjoinchatroomreq_ = null;
		public boolean hasApplyjoinchatroomreq() { return hasApplyjoinchatroomreq; }
		public ApplyJoinChatRoomRequest getApplyjoinchatroomreq() {
			return applyjoinchatroomreq_;
		}
		public ChatRoomUpToServer setApplyjoinchatroomreq(ApplyJoinChatRoomRequest value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasApplyjoinchatroomreq = true;
			applyjoinchatroomreq_ = value;
			return this;
		}
		public ChatRoomUpToServer clearApplyjoinchatroomreq() {
			hasApplyjoinchatroomreq = false;
			applyjoinchatroomreq_ = null;
			return this;
		}

		public static final int QUITCHATROOMREQ_FIELD_NUMBER = 5;
		private boolean hasQuitchatroomreq;
		private QuitChatRoomRequest quitchatroomreq_ = null;
		public boolean hasQuitchatroomreq() { return hasQuitchatroomreq; }
		public QuitChatRoomRequest getQuitchatroomreq() {
			return quitchatroomreq_;
		}
		public ChatRoomUpToServer setQuitchatroomreq(QuitChatRoomRequest value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasQuitchatroomreq = true;
			quitchatroomreq_ = value;
			return this;
		}
		public ChatRoomUpToServer clearQuitchatroomreq() {
			hasQuitchatroomreq = false;
			quitchatroomreq_ = null;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears the payload type and all three nested requests, so the message fails
		 * isInitialized until a type is set again.
		 */
		public final ChatRoomUpToServer clear() {
			clearPayloadtype();
			clearGetchatroominforeq();
			clearApplyjoinchatroomreq();
			clearQuitchatroomreq();
			cachedSize = -1;
			return this;
		}

		/**
		 * Requires the payload type, then validates each nested request that is present; a detail
		 * request without a room id makes the whole upstream message invalid.
		 */
		public final boolean isInitialized() {
			if (!hasPayloadtype) return false;

			if (hasGetchatroominforeq && !getchatroominforeq_.isInitialized()) return false;

			if (hasApplyjoinchatroomreq && !applyjoinchatroomreq_.isInitialized()) return false;

			if (hasQuitchatroomreq && !quitchatroomreq_.isInitialized()) return false;

			return true;
		}

		/**
		 * The payload type is written as uint32, so a negative int is encoded as its unsigned
		 * 32-bit value in five varint bytes and reads back as the same negative int.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasPayloadtype) {
				output.writeUInt32(1, getPayloadtype());
			}
			if (hasGetchatroominforeq) {
				output.writeMessage(3, getGetchatroominforeq());
			}
			if (hasApplyjoinchatroomreq) {
				output.writeMessage(4, getApplyjoinchatroomreq());
			}
			if (hasQuitchatroomreq) {
				output.writeMessage(5, getQuitchatroomreq());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * Mirrors writeTo field by field, using computeUInt32Size for the type to match
		 * writeUInt32; any mismatch would misstate the length prefix written for this message by
		 * its parent.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasPayloadtype) {
				size += CodedOutputStreamMicro.computeUInt32Size(1, getPayloadtype());
			}

			if (hasGetchatroominforeq) {
				size += CodedOutputStreamMicro.computeMessageSize(3, getGetchatroominforeq());
			}

			if (hasApplyjoinchatroomreq) {
				size += CodedOutputStreamMicro.computeMessageSize(4, getApplyjoinchatroomreq());
			}

			if (hasQuitchatroomreq) {
				size += CodedOutputStreamMicro.computeMessageSize(5, getQuitchatroomreq());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 8 is field 1 as a varint; 26, 34 and 42 are fields 3, 4 and 5 as embedded messages.
		 */
		public ChatRoomUpToServer mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						setPayloadtype(input.readUInt32());
						break;
					}
					case 26: {
						GetChatRoomDetailRequest value = new GetChatRoomDetailRequest();
						input.readMessage(value);
						setGetchatroominforeq(value);
						break;
					}
					case 34: {
						ApplyJoinChatRoomRequest value = new ApplyJoinChatRoomRequest();
						input.readMessage(value);
						setApplyjoinchatroomreq(value);
						break;
					}
					case 42: {
						QuitChatRoomRequest value = new QuitChatRoomRequest();
						input.readMessage(value);
						setQuitchatroomreq(value);
						break;
					}
				}
			}
		}

		/**
		 * Casts the inherited byte-array parse to this type; the payload type is not checked here.
		 */
		public static ChatRoomUpToServer parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ChatRoomUpToServer) new ChatRoomUpToServer().mergeFrom(data);
		}

		public static ChatRoomUpToServer parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ChatRoomUpToServer().mergeFrom(input);
		}
    }

    /**
     * 返回
     *
     * 
     */
    public static final class ChatRoomDownToUser extends MessageMicro {
      /**
       * Downstream payload: required int32 result (1) and uint32 payload type (2), optional
       * detail, join and quit replies (4, 5, 6), new-message, join and quit notices (13, 16, 17),
       * reason bytes (100) and a repeated room-count notice list (200).
       */
      public static final int RESULT_FIELD_NUMBER = 1;
		private boolean hasResult;
		/**
		 * Written as int32, so a negative result is sign-extended to ten bytes on the wire.
		 */
		private int result_ = 0;
		public int getResult() { return result_; }
		public boolean hasResult() { return hasResult; }
		public ChatRoomDownToUser setResult(int value) {
			hasResult = true;
			result_ = value;
			return this;
		}
		public ChatRoomDownToUser clearResult() {
			hasResult = false;
			result_ = 0;
			return this;
		}

		public static final int PAYLOADTYPE_FIELD_NUMBER = 2;
		private boolean hasPayloadtype;
		private int payloadtype_ = 0;
		public int getPayloadtype() { return payloadtype_; }
		public boolean hasPayloadtype() { return hasPayloadtype; }
		public ChatRoomDownToUser setPayloadtype(int value) {
			hasPayloadtype = true;
			payloadtype_ = value;
			return this;
		}
		public ChatRoomDownToUser clearPayloadtype() {
			hasPayloadtype = false;
			payloadtype_ = 0;
			return this;
		}

		public static final int GETCHATROOMINFORESP_FIELD_NUMBER = 4;
		private boolean hasGetchatroominforesp;
		private GetChatRoomDetailResponse getchatroominforesp_ = null;
		public boolean hasGetchatroominforesp() { return hasGetchatroominforesp; }
		public GetChatRoomDetailResponse getGetchatroominforesp() {
			return getchatroominforesp_;
		}
		public ChatRoomDownToUser setGetchatroominforesp(GetChatRoomDetailResponse value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasGetchatroominforesp = true;
			getchatroominforesp_ = value;
			return this;
		}
		public ChatRoomDownToUser clearGetchatroominforesp() {
			hasGetchatroominforesp = false;
			getchatroominforesp_ = null;
			return this;
		}

		public static final int APPLYJOINCHATROOMRESP_FIELD_NUMBER = 5;
		private boolean hasApplyjoinchatroomresp;
		private ApplyJoinChatRoomResponse applyjoinchatroomresp_ = null;
		public boolean hasApplyjoinchatroomresp() { return hasApplyjoinchatroomresp; }
		public ApplyJoinChatRoomResponse getApplyjoinchatroomresp() {
			return applyjoinchatroomresp_;
		}
		public ChatRoomDownToUser setApplyjoinchatroomresp(ApplyJoinChatRoomResponse value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasApplyjoinchatroomresp = true;
			applyjoinchatroomresp_ = value;
			return this;
		}
		public ChatRoomDownToUser clearApplyjoinchatroomresp() {
			hasApplyjoinchatroomresp = false;
			applyjoinchatroomresp_ = null;
			return this;
		}

		public static final int QUITCHATROOMRESP_FIELD_NUMBER = 6;
		private boolean hasQuitchatroomresp;
		private QuitChatRoomResponse quitchatroomresp_ = null;
		public boolean hasQuitchatroomresp() { return hasQuitchatroomresp; }
		public QuitChatRoomResponse getQuitchatroomresp() {
			return quitchatroomresp_;
		}
		public ChatRoomDownToUser setQuitchatroomresp(QuitChatRoomResponse value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasQuitchatroomresp = true;
			quitchatroomresp_ = value;
			return this;
		}
		public ChatRoomDownToUser clearQuitchatroomresp() {
			hasQuitchatroomresp = false;
			quitchatroomresp_ = null;
			return this;
		}

		public static final int NEWMSGNOTIFY_FIELD_NUMBER = 13;
		private boolean hasNewmsgnotify;
		/**
		 * Holds a ChatRoomNewMsg, declared later in the holder; null while unset.
		 */
		private ChatRoomNewMsg newmsgnotify_ = null;
		public boolean hasNewmsgnotify() { return hasNewmsgnotify; }
		public ChatRoomNewMsg getNewmsgnotify() {
			return newmsgnotify_;
		}
		public ChatRoomDownToUser setNewmsgnotify(ChatRoomNewMsg value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasNewmsgnotify = true;
			newmsgnotify_ = value;
			return this;
		}
		public ChatRoomDownToUser clearNewmsgnotify() {
			hasNewmsgnotify = false;
			newmsgnotify_ = null;
			return this;
		}

		public static final int MEMBERJOINNOTIFY_FIELD_NUMBER = 16;
		private boolean hasMemberjoinnotify;
		/**
		 * Join notice whose nested room is required by its own isInitialized, so a notice set here
		 * without a room makes this message invalid.
		 */
		private MemberJoinChatRoomNotify memberjoinnotify_ = null;
		public boolean hasMemberjoinnotify() { return hasMemberjoinnotify; }
		public MemberJoinChatRoomNotify getMemberjoinnotify() {
			return memberjoinnotify_;
		}
		public ChatRoomDownToUser setMemberjoinnotify(MemberJoinChatRoomNotify value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasMemberjoinnotify = true;
			memberjoinnotify_ = value;
			return this;
		}
		public ChatRoomDownToUser clearMemberjoinnotify() {
			hasMemberjoinnotify = false;
			memberjoinnotify_ = null;
			return this;
		}

		public static final int MEMBERQUITNOTIFY_FIELD_NUMBER = 17;
		private boolean hasMemberquitnotify;
		private MemberQuitChatRoomNotify memberquitnotify_ = null;
		public boolean hasMemberquitnotify() { return hasMemberquitnotify; }
		public MemberQuitChatRoomNotify getMemberquitnotify() {
			return memberquitnotify_;
		}
		public ChatRoomDownToUser setMemberquitnotify(MemberQuitChatRoomNotify value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasMemberquitnotify = true;
			memberquitnotify_ = value;
			return this;
		}
		public ChatRoomDownToUser clearMemberquitnotify() {
			hasMemberquitnotify = false;
			memberquitnotify_ = null;
			return this;
		}

		/**
		 * Field 100 needs a two-byte tag: 100 shifted by three plus 2 is 802, encoded as varint
		 * bytes 0xA2 0x06.
		 */
		public static final int REASON_FIELD_NUMBER = 100;
		private boolean hasReason;
		private ByteStringMicro reason_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getReason() { return reason_; }
		public boolean hasReason() { return hasReason; }
		public ChatRoomDownToUser setReason(ByteStringMicro value) {
			hasReason = true;
			reason_ = value;
			return this;
		}
		public ChatRoomDownToUser clearReason() {
			hasReason = false;
			reason_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int MULTINOTIFY_FIELD_NUMBER = 200;
		/**
		 * Repeated ChatRoomMNotify list, shared empty list until the first addMultinotify; the
		 * getter exposes the live list after that.
		 */
		private List<ChatRoomMNotify> multinotify_ = Collections.emptyList();
		public List<ChatRoomMNotify> getMultinotifyList() {
			return multinotify_;
		}
		public int getMultinotifyCount() { return multinotify_.size(); }
		public ChatRoomMNotify getMultinotify(int index) {
			return multinotify_.get(index);
		}
		/**
		 * Index must already exist in the list; calling it before any add cannot succeed on the
		 * shared empty list.
		 */
		public ChatRoomDownToUser setMultinotify(int index, ChatRoomMNotify value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			multinotify_.set(index, value);
			return this;
		}
		public ChatRoomDownToUser addMultinotify(ChatRoomMNotify value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			if (multinotify_.isEmpty()) {
				multinotify_ = new ArrayList<ChatRoomMNotify>();
			}
			multinotify_.add(value);
			return this;
		}
		/**
		 * Reassigns the shared empty list, detaching any list previously returned by
		 * getMultinotifyList.
		 */
		public ChatRoomDownToUser clearMultinotify() {
			multinotify_ = Collections.emptyList();
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears all ten fields, resets the list and drops the size cache.
		 */
		public final ChatRoomDownToUser clear() {
			clearResult();
			clearPayloadtype();
			clearGetchatroominforesp();
			clearApplyjoinchatroomresp();
			clearQuitchatroomresp();
			clearNewmsgnotify();
			clearMemberjoinnotify();
			clearMemberquitnotify();
			clearReason();
			clearMultinotify();
			cachedSize = -1;
			return this;
		}

		/**
		 * Requires both result and payload type, then each present nested message, then every list
		 * element, which needs its own type and data. Example: a reply with result and type set
		 * but a join notice lacking its room fails.
		 */
		public final boolean isInitialized() {
			if (!hasResult) return false;

			if (!hasPayloadtype) return false;

			if (hasGetchatroominforesp && !getchatroominforesp_.isInitialized()) return false;

			if (hasApplyjoinchatroomresp && !applyjoinchatroomresp_.isInitialized()) return false;

			if (hasQuitchatroomresp && !quitchatroomresp_.isInitialized()) return false;

			if (hasNewmsgnotify && !newmsgnotify_.isInitialized()) return false;

			if (hasMemberjoinnotify && !memberjoinnotify_.isInitialized()) return false;

			if (hasMemberquitnotify && !memberquitnotify_.isInitialized()) return false;

			for (ChatRoomMNotify element : getMultinotifyList()) {
				if (!element.isInitialized()) return false;
			}

			return true;
		}

		/**
		 * Writes in field order 1, 2, 4, 5, 6, 13, 16, 17, 100, then each list element under 200,
		 * each element as its own record.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasResult) {
				output.writeInt32(1, getResult());
			}
			if (hasPayloadtype) {
				output.writeUInt32(2, getPayloadtype());
			}
			if (hasGetchatroominforesp) {
				output.writeMessage(4, getGetchatroominforesp());
			}
			if (hasApplyjoinchatroomresp) {
				output.writeMessage(5, getApplyjoinchatroomresp());
			}
			if (hasQuitchatroomresp) {
				output.writeMessage(6, getQuitchatroomresp());
			}
			if (hasNewmsgnotify) {
				output.writeMessage(13, getNewmsgnotify());
			}
			if (hasMemberjoinnotify) {
				output.writeMessage(16, getMemberjoinnotify());
			}
			if (hasMemberquitnotify) {
				output.writeMessage(17, getMemberquitnotify());
			}
			if (hasReason) {
				output.writeBytes(100, getReason());
			}
			for (ChatRoomMNotify element : getMultinotifyList()) {
				output.writeMessage(200, element);
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * Each list element adds a two-byte tag, since 200 shifted by three plus 2 is 1602, which
		 * needs two varint bytes, plus its length prefix and body.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasResult) {
				size += CodedOutputStreamMicro.computeInt32Size(1, getResult());
			}

			if (hasPayloadtype) {
				size += CodedOutputStreamMicro.computeUInt32Size(2, getPayloadtype());
			}

			if (hasGetchatroominforesp) {
				size += CodedOutputStreamMicro.computeMessageSize(4, getGetchatroominforesp());
			}

			if (hasApplyjoinchatroomresp) {
				size += CodedOutputStreamMicro.computeMessageSize(5, getApplyjoinchatroomresp());
			}

			if (hasQuitchatroomresp) {
				size += CodedOutputStreamMicro.computeMessageSize(6, getQuitchatroomresp());
			}

			if (hasNewmsgnotify) {
				size += CodedOutputStreamMicro.computeMessageSize(13, getNewmsgnotify());
			}

			if (hasMemberjoinnotify) {
				size += CodedOutputStreamMicro.computeMessageSize(16, getMemberjoinnotify());
			}

			if (hasMemberquitnotify) {
				size += CodedOutputStreamMicro.computeMessageSize(17, getMemberquitnotify());
			}

			if (hasReason) {
				size += CodedOutputStreamMicro.computeBytesSize(100, getReason());
			}

			for (ChatRoomMNotify element : getMultinotifyList()) {
				size += CodedOutputStreamMicro.computeMessageSize(200, element);
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 8 and 16 are fields 1 and 2 as varints; 34, 42, 50 and 106 are embedded messages for
		 * fields 4, 5, 6 and 13.
		 */
		public ChatRoomDownToUser mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						setResult(input.readInt32());
						break;
					}
					case 16: {
						setPayloadtype(input.readUInt32());
						break;
					}
					case 34: {
						GetChatRoomDetailResponse value = new GetChatRoomDetailResponse();
						input.readMessage(value);
						setGetchatroominforesp(value);
						break;
					}
					case 42: {
						ApplyJoinChatRoomResponse value = new ApplyJoinChatRoomResponse();
						input.readMessage(value);
						setApplyjoinchatroomresp(value);
						break;
					}
					case 50: {
						QuitChatRoomResponse value = new QuitChatRoomResponse();
						input.readMessage(value);
						setQuitchatroomresp(value);
						break;
					}
					case 106: {
						ChatRoomNewMsg value = new ChatRoomNewMsg();
						input.readMessage(value);
						setNewmsgnotify(value);
						break;
					}
					// 130 and 138 are fields 16 and 17 as embedded messages, both needing two-byte
					// tags since they exceed 127.
					case 130: {
						MemberJoinChatRoomNotify value = new MemberJoinChatRoomNotify();
						input.readMessage(value);
						setMemberjoinnotify(value);
						break;
					}
					case 138: {
						MemberQuitChatRoomNotify value = new MemberQuitChatRoomNotify();
						input.readMessage(value);
						setMemberquitnotify(value);
						break;
					}
					// Reason bytes under field 100, tag 802.
					case 802: {
						setReason(input.readBytes());
						break;
					}
					// Tag 1602 is field 200; each occurrence appends a new notice, so order on the
					// wire becomes list order.
					case 1602: {
						ChatRoomMNotify value = new ChatRoomMNotify();
						input.readMessage(value);
						addMultinotify(value);
						break;
					}
				}
			}
		}

		/**
		 * Parses a byte array into a downstream message; required result and payload type are not
		 * enforced here.
		 */
		public static ChatRoomDownToUser parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ChatRoomDownToUser) new ChatRoomDownToUser().mergeFrom(data);
		}

		public static ChatRoomDownToUser parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ChatRoomDownToUser().mergeFrom(input);
		}
    }

    /**
     * 房间信息统计
     *
     * 
     */
    public static final class ChatRoomMNotify extends MessageMicro {
      /**
       * Room-level notice: required int32 type (1) and data bytes (2), optional int32 counts (3,
       * 4).
       */
      public static final int TYPE_FIELD_NUMBER = 1;
		private boolean hasType;
		private int type_ = 0;
		public int getType() { return type_; }
		public boolean hasType() { return hasType; }
		public ChatRoomMNotify setType(int value) {
			hasType = true;
			type_ = value;
			return this;
		}
		public ChatRoomMNotify clearType() {
			hasType = false;
			type_ = 0;
			return this;
		}

		public static final int DATA_FIELD_NUMBER = 2;
		private boolean hasData;
		private ByteStringMicro data_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getData() { return data_; }
		public boolean hasData() { return hasData; }
		public ChatRoomMNotify setData(ByteStringMicro value) {
			hasData = true;
			data_ = value;
			return this;
		}
		public ChatRoomMNotify clearData() {
			hasData = false;
			data_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int REGMEMCOUNT_FIELD_NUMBER = 3;
		private boolean hasRegmemcount;
		private int regmemcount_ = 0;
		public int getRegmemcount() { return regmemcount_; }
		public boolean hasRegmemcount() { return hasRegmemcount; }
		public ChatRoomMNotify setRegmemcount(int value) {
			hasRegmemcount = true;
			regmemcount_ = value;
			return this;
		}
		public ChatRoomMNotify clearRegmemcount() {
			hasRegmemcount = false;
			regmemcount_ = 0;
			return this;
		}

		public static final int MEMCOUNT_FIELD_NUMBER = 4;
		private boolean hasMemcount;
		private int memcount_ = 0;
		public int getMemcount() { return memcount_; }
		public boolean hasMemcount() { return hasMemcount; }
		public ChatRoomMNotify setMemcount(int value) {
			hasMemcount = true;
			memcount_ = value;
			return this;
		}
		public ChatRoomMNotify clearMemcount() {
			hasMemcount = false;
			memcount_ = 0;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears type, data and both counts, plus the size cache.
		 */
		public final ChatRoomMNotify clear() {
			clearType();
			clearData();
			clearRegmemcount();
			clearMemcount();
			cachedSize = -1;
			return this;
		}

		/**
		 * Both type and data must be present; the counts are optional, and an empty data value
		 * still passes once setData has been called.
		 */
		public final boolean isInitialized() {
			if (!hasType) return false;

			if (!hasData) return false;

			return true;
		}

		/**
		 * Both counts use int32 encoding, so negative counts cost ten bytes each.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasType) {
				output.writeInt32(1, getType());
			}
			if (hasData) {
				output.writeBytes(2, getData());
			}
			if (hasRegmemcount) {
				output.writeInt32(3, getRegmemcount());
			}
			if (hasMemcount) {
				output.writeInt32(4, getMemcount());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasType) {
				size += CodedOutputStreamMicro.computeInt32Size(1, getType());
			}

			if (hasData) {
				size += CodedOutputStreamMicro.computeBytesSize(2, getData());
			}

			if (hasRegmemcount) {
				size += CodedOutputStreamMicro.computeInt32Size(3, getRegmemcount());
			}

			if (hasMemcount) {
				size += CodedOutputStreamMicro.computeInt32Size(4, getMemcount());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 8 is type, 18 is data bytes, and 24 and 32 are the two counts as varints.
		 */
		public ChatRoomMNotify mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						setType(input.readInt32());
						break;
					}
					case 18: {
						setData(input.readBytes());
						break;
					}
					case 24: {
						setRegmemcount(input.readInt32());
						break;
					}
					case 32: {
						setMemcount(input.readInt32());
						break;
					}
				}
			}
		}

		/**
		 * Casts the inherited byte-array result; the required type and data are checked only by
		 * isInitialized.
		 */
		public static ChatRoomMNotify parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ChatRoomMNotify) new ChatRoomMNotify().mergeFrom(data);
		}

		public static ChatRoomMNotify parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ChatRoomMNotify().mergeFrom(input);
		}
    }

    /**
     * 新消息通知
     *
     * 
     */
    public static final class ChatRoomNewMsg extends MessageMicro {
      /**
       * Required room id (1) of a new-message notice; the other fields are sender (2), message
       * type (3), content bytes (4), two counts (5, 6), message and highest ids (7, 8), and
       * timestamp (9).
       */
      public static final int ROOMID_FIELD_NUMBER = 1;
		private boolean hasRoomid;
		private ByteStringMicro roomid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getRoomid() { return roomid_; }
		public boolean hasRoomid() { return hasRoomid; }
		public ChatRoomNewMsg setRoomid(ByteStringMicro value) {
			hasRoomid = true;
			roomid_ = value;
			return this;
		}
		public ChatRoomNewMsg clearRoomid() {
			hasRoomid = false;
			roomid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int SENDER_FIELD_NUMBER = 2;
		private boolean hasSender;
		/**
		 * Sender is a full CRUser; null until set, and its settings are validated through this
		 * notice.
		 */
		private CRUser sender_ = null;
		public boolean hasSender() { return hasSender; }
		public CRUser getSender() {
			return sender_;
		}
		public ChatRoomNewMsg setSender(CRUser value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasSender = true;
			sender_ = value;
			return this;
		}
		public ChatRoomNewMsg clearSender() {
			hasSender = false;
			sender_ = null;
			return this;
		}

		public static final int MSGTYPE_FIELD_NUMBER = 3;
		private boolean hasMsgtype;
		private int msgtype_ = 0;
		public int getMsgtype() { return msgtype_; }
		public boolean hasMsgtype() { return hasMsgtype; }
		public ChatRoomNewMsg setMsgtype(int value) {
			hasMsgtype = true;
			msgtype_ = value;
			return this;
		}
		public ChatRoomNewMsg clearMsgtype() {
			hasMsgtype = false;
			msgtype_ = 0;
			return this;
		}

		public static final int MSGCONTENT_FIELD_NUMBER = 4;
		private boolean hasMsgcontent;
		private ByteStringMicro msgcontent_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getMsgcontent() { return msgcontent_; }
		public boolean hasMsgcontent() { return hasMsgcontent; }
		public ChatRoomNewMsg setMsgcontent(ByteStringMicro value) {
			hasMsgcontent = true;
			msgcontent_ = value;
			return this;
		}
		public ChatRoomNewMsg clearMsgcontent() {
			hasMsgcontent = false;
			msgcontent_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int REGMEMCOUNT_FIELD_NUMBER = 5;
		private boolean hasRegmemcount;
		private int regmemcount_ = 0;
		public int getRegmemcount() { return regmemcount_; }
		public boolean hasRegmemcount() { return hasRegmemcount; }
		public ChatRoomNewMsg setRegmemcount(int value) {
			hasRegmemcount = true;
			regmemcount_ = value;
			return this;
		}
		public ChatRoomNewMsg clearRegmemcount() {
			hasRegmemcount = false;
			regmemcount_ = 0;
			return this;
		}

		public static final int MEMCOUNT_FIELD_NUMBER = 6;
		private boolean hasMemcount;
		private int memcount_ = 0;
		public int getMemcount() { return memcount_; }
		public boolean hasMemcount() { return hasMemcount; }
		public ChatRoomNewMsg setMemcount(int value) {
			hasMemcount = true;
			memcount_ = value;
			return this;
		}
		public ChatRoomNewMsg clearMemcount() {
			hasMemcount = false;
			memcount_ = 0;
			return this;
		}

		public static final int MSGID_FIELD_NUMBER = 7;
		private boolean hasMsgid;
		/**
		 * Held in an int but written as uint32, so an id above Integer.MAX_VALUE reads back as a
		 * negative int and writes out unchanged.
		 */
		private int msgid_ = 0;
		public int getMsgid() { return msgid_; }
		public boolean hasMsgid() { return hasMsgid; }
		public ChatRoomNewMsg setMsgid(int value) {
			hasMsgid = true;
			msgid_ = value;
			return this;
		}
		public ChatRoomNewMsg clearMsgid() {
			hasMsgid = false;
			msgid_ = 0;
			return this;
		}

		public static final int MAXID_FIELD_NUMBER = 8;
		private boolean hasMaxid;
		/**
		 * Same uint32 handling as msgid: stored signed, encoded unsigned.
		 */
		private int maxid_ = 0;
		public int getMaxid() { return maxid_; }
		public boolean hasMaxid() { return hasMaxid; }
		public ChatRoomNewMsg setMaxid(int value) {
			hasMaxid = true;
			maxid_ = value;
			return this;
		}
		public ChatRoomNewMsg clearMaxid() {
			hasMaxid = false;
			maxid_ = 0;
			return this;
		}

		public static final int TIMESTAMP_FIELD_NUMBER = 9;
		private boolean hasTimestamp;
		/**
		 * uint64 on the wire in a signed long, so every 64-bit value round-trips bit for bit.
		 */
		private long timestamp_ = 0L;
		public long getTimestamp() { return timestamp_; }
		public boolean hasTimestamp() { return hasTimestamp; }
		public ChatRoomNewMsg setTimestamp(long value) {
			hasTimestamp = true;
			timestamp_ = value;
			return this;
		}
		public ChatRoomNewMsg clearTimestamp() {
			hasTimestamp = false;
			timestamp_ = 0L;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears all nine fields and the size cache.
		 */
		public final ChatRoomNewMsg clear() {
			clearRoomid();
			clearSender();
			clearMsgtype();
			clearMsgcontent();
			clearRegmemcount();
			clearMemcount();
			clearMsgid();
			clearMaxid();
			clearTimestamp();
			cachedSize = -1;
			return this;
		}

		/**
		 * Requires the room id; the sender is checked only when present, and only for keys on its
		 * setting pairs.
		 */
		public final boolean isInitialized() {
			if (!hasRoomid) return false;

			if (hasSender && !sender_.isInitialized()) return false;

			return true;
		}

		/**
		 * Writes fields 1 through 9 in order, skipping absent ones; msgid and maxid use uint32
		 * while the counts use int32.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoomid) {
				output.writeBytes(1, getRoomid());
			}
			if (hasSender) {
				output.writeMessage(2, getSender());
			}
			if (hasMsgtype) {
				output.writeInt32(3, getMsgtype());
			}
			if (hasMsgcontent) {
				output.writeBytes(4, getMsgcontent());
			}
			if (hasRegmemcount) {
				output.writeInt32(5, getRegmemcount());
			}
			if (hasMemcount) {
				output.writeInt32(6, getMemcount());
			}
			if (hasMsgid) {
				output.writeUInt32(7, getMsgid());
			}
			if (hasMaxid) {
				output.writeUInt32(8, getMaxid());
			}
			if (hasTimestamp) {
				output.writeUInt64(9, getTimestamp());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * Uses the same encoding for each field as writeTo, so the computed total equals the bytes
		 * written.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasRoomid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getRoomid());
			}

			if (hasSender) {
				size += CodedOutputStreamMicro.computeMessageSize(2, getSender());
			}

			if (hasMsgtype) {
				size += CodedOutputStreamMicro.computeInt32Size(3, getMsgtype());
			}

			if (hasMsgcontent) {
				size += CodedOutputStreamMicro.computeBytesSize(4, getMsgcontent());
			}

			if (hasRegmemcount) {
				size += CodedOutputStreamMicro.computeInt32Size(5, getRegmemcount());
			}

			if (hasMemcount) {
				size += CodedOutputStreamMicro.computeInt32Size(6, getMemcount());
			}

			if (hasMsgid) {
				size += CodedOutputStreamMicro.computeUInt32Size(7, getMsgid());
			}

			if (hasMaxid) {
				size += CodedOutputStreamMicro.computeUInt32Size(8, getMaxid());
			}

			if (hasTimestamp) {
				size += CodedOutputStreamMicro.computeUInt64Size(9, getTimestamp());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 24, 40 and 48 are fields 3, 5 and 6 as varints; 56, 64 and 72 are fields 7, 8 and 9,
		 * read with the unsigned variants to match their encoding.
		 */
		public ChatRoomNewMsg mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setRoomid(input.readBytes());
						break;
					}
					// The sender record is parsed in full as a CRUser, replacing any earlier
					// sender in the same input.
					case 18: {
						CRUser value = new CRUser();
						input.readMessage(value);
						setSender(value);
						break;
					}
					case 24: {
						setMsgtype(input.readInt32());
						break;
					}
					case 34: {
						setMsgcontent(input.readBytes());
						break;
					}
					case 40: {
						setRegmemcount(input.readInt32());
						break;
					}
					case 48: {
						setMemcount(input.readInt32());
						break;
					}
					case 56: {
						setMsgid(input.readUInt32());
						break;
					}
					case 64: {
						setMaxid(input.readUInt32());
						break;
					}
					case 72: {
						setTimestamp(input.readUInt64());
						break;
					}
				}
			}
		}

		public static ChatRoomNewMsg parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ChatRoomNewMsg) new ChatRoomNewMsg().mergeFrom(data);
		}

		public static ChatRoomNewMsg parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ChatRoomNewMsg().mergeFrom(input);
		}
    }

    /**
     * Outer envelope: required room id (1), optional upstream (2) and downstream (3) payloads, a
     * uuid string (4), a uint64 client sequence number (5) and a uint32 app id (6).
     */
    public static final class ChatRoomPacket extends MessageMicro {
      public static final int ROOMID_FIELD_NUMBER = 1;
		private boolean hasRoomid;
		private ByteStringMicro roomid_ = ByteStringMicro.EMPTY;
		public ByteStringMicro getRoomid() { return roomid_; }
		public boolean hasRoomid() { return hasRoomid; }
		public ChatRoomPacket setRoomid(ByteStringMicro value) {
			hasRoomid = true;
			roomid_ = value;
			return this;
		}
		public ChatRoomPacket clearRoomid() {
			hasRoomid = false;
			roomid_ = ByteStringMicro.EMPTY;
			return this;
		}

		public static final int TO_SERVER_DATA_FIELD_NUMBER = 2;
		private boolean hasToServerData;
		/**
		 * Upstream payload; null while unset, and nothing here stops both directions from being
		 * set in one packet.
		 */
		private ChatRoomUpToServer toServerData_ = null;
		public boolean hasToServerData() { return hasToServerData; }
		public ChatRoomUpToServer getToServerData() {
			return toServerData_;
		}
		public ChatRoomPacket setToServerData(ChatRoomUpToServer value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasToServerData = true;
			toServerData_ = value;
			return this;
		}
		public ChatRoomPacket clearToServerData() {
			hasToServerData = false;
			toServerData_ = null;
			return this;
		}

		public static final int TO_USER_DATA_FIELD_NUMBER = 3;
		private boolean hasToUserData;
		/**
		 * Downstream payload; null while unset, checked through hasToUserData.
		 */
		private ChatRoomDownToUser toUserData_ = null;
		public boolean hasToUserData() { return hasToUserData; }
		public ChatRoomDownToUser getToUserData() {
			return toUserData_;
		}
		public ChatRoomPacket setToUserData(ChatRoomDownToUser value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasToUserData = true;
			toUserData_ = value;
			return this;
		}
		public ChatRoomPacket clearToUserData() {
			hasToUserData = false;
			toUserData_ = null;
			return this;
		}

		public static final int UUID_FIELD_NUMBER = 4;
		private boolean hasUuid;
		/**
		 * Like CRPair's key, stored without a null check; presence depends only on the flag.
		 */
		private String uuid_ = "";
		public String getUuid() { return uuid_; }
		public boolean hasUuid() { return hasUuid; }
		public ChatRoomPacket setUuid(String value) {
			hasUuid = true;
			uuid_ = value;
			return this;
		}
		public ChatRoomPacket clearUuid() {
			hasUuid = false;
			uuid_ = "";
			return this;
		}

		public static final int CLIENT_SN_FIELD_NUMBER = 5;
		private boolean hasClientSn;
		/**
		 * Signed long sent as uint64, so the full 64-bit range round-trips.
		 */
		private long clientSn_ = 0L;
		public long getClientSn() { return clientSn_; }
		public boolean hasClientSn() { return hasClientSn; }
		public ChatRoomPacket setClientSn(long value) {
			hasClientSn = true;
			clientSn_ = value;
			return this;
		}
		public ChatRoomPacket clearClientSn() {
			hasClientSn = false;
			clientSn_ = 0L;
			return this;
		}

		public static final int APPID_FIELD_NUMBER = 6;
		private boolean hasAppid;
		/**
		 * int written as uint32; a negative value takes five bytes and reads back unchanged.
		 */
		private int appid_ = 0;
		public int getAppid() { return appid_; }
		public boolean hasAppid() { return hasAppid; }
		public ChatRoomPacket setAppid(int value) {
			hasAppid = true;
			appid_ = value;
			return this;
		}
		public ChatRoomPacket clearAppid() {
			hasAppid = false;
			appid_ = 0;
			return this;
		}


		private int cachedSize = -1;

		/**
		 * Clears all six fields and the size cache, leaving a packet that fails isInitialized
		 * until its room id is set.
		 */
		public final ChatRoomPacket clear() {
			clearRoomid();
			clearToServerData();
			clearToUserData();
			clearUuid();
			clearClientSn();
			clearAppid();
			cachedSize = -1;
			return this;
		}

		/**
		 * The check reaches every level: a packet with a room id and an upstream payload lacking
		 * its payload type fails, and so does one whose downstream payload lacks either its result
		 * or its payload type.
		 */
		public final boolean isInitialized() {
			if (!hasRoomid) return false;

			if (hasToServerData && !toServerData_.isInitialized()) return false;

			if (hasToUserData && !toUserData_.isInitialized()) return false;

			return true;
		}

		/**
		 * Nested payloads are written with length prefixes, so the envelope can be split into its
		 * parts on reading.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoomid) {
				output.writeBytes(1, getRoomid());
			}
			if (hasToServerData) {
				output.writeMessage(2, getToServerData());
			}
			if (hasToUserData) {
				output.writeMessage(3, getToUserData());
			}
			if (hasUuid) {
				output.writeString(4, getUuid());
			}
			if (hasClientSn) {
				output.writeUInt64(5, getClientSn());
			}
			if (hasAppid) {
				output.writeUInt32(6, getAppid());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		/**
		 * Total envelope size, including the nested payload sizes through computeMessageSize.
		 */
		public int getSerializedSize() {
			int size = 0;

			if (hasRoomid) {
				size += CodedOutputStreamMicro.computeBytesSize(1, getRoomid());
			}

			if (hasToServerData) {
				size += CodedOutputStreamMicro.computeMessageSize(2, getToServerData());
			}

			if (hasToUserData) {
				size += CodedOutputStreamMicro.computeMessageSize(3, getToUserData());
			}

			if (hasUuid) {
				size += CodedOutputStreamMicro.computeStringSize(4, getUuid());
			}

			if (hasClientSn) {
				size += CodedOutputStreamMicro.computeUInt64Size(5, getClientSn());
			}

			if (hasAppid) {
				size += CodedOutputStreamMicro.computeUInt32Size(6, getAppid());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * 18 and 26 are fields 2 and 3 as embedded messages, 34 is the uuid string, and 40 and 48
		 * are fields 5 and 6 as varints.
		 */
		public ChatRoomPacket mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setRoomid(input.readBytes());
						break;
					}
					// A second upstream record replaces the first wholesale.
					case 18: {
						ChatRoomUpToServer value = new ChatRoomUpToServer();
						input.readMessage(value);
						setToServerData(value);
						break;
					}
					case 26: {
						ChatRoomDownToUser value = new ChatRoomDownToUser();
						input.readMessage(value);
						setToUserData(value);
						break;
					}
					case 34: {
						setUuid(input.readString());
						break;
					}
					case 40: {
						setClientSn(input.readUInt64());
						break;
					}
					case 48: {
						setAppid(input.readUInt32());
						break;
					}
				}
			}
		}

		/**
		 * Entry point for decoding a whole packet from bytes; validation is left to isInitialized.
		 */
		public static ChatRoomPacket parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (ChatRoomPacket) new ChatRoomPacket().mergeFrom(data);
		}

		public static ChatRoomPacket parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new ChatRoomPacket().mergeFrom(input);
		}
    }

    /**
     * 用户退出通知
     *
     * 
     */
    public static final class MemberQuitChatRoomNotify extends MessageMicro {
      /**
       * Quit notice holding the affected room; unlike the reply types, the room is required here.
       */
      public static final int ROOM_FIELD_NUMBER = 1;
		private boolean hasRoom;
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		public MemberQuitChatRoomNotify setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		public MemberQuitChatRoomNotify clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}


		private int cachedSize = -1;

		public final MemberQuitChatRoomNotify clear() {
			clearRoom();
			cachedSize = -1;
			return this;
		}

		/**
		 * Fails without a room, and also when the room has no id; the second check runs only after
		 * hasRoom, so room_ is never null there.
		 */
		public final boolean isInitialized() {
			if (!hasRoom) return false;

			if (!room_.isInitialized()) return false;

			return true;
		}

		/**
		 * Writes nothing when the room is missing, even though such a notice is invalid.
		 */
		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoom) {
				output.writeMessage(1, getRoom());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(1, getRoom());
			}

			cachedSize = size;
			return size;
		}

		public MemberQuitChatRoomNotify mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					// Field 1 parsed as an embedded ChatRoom.
					case 10: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
				}
			}
		}

		public static MemberQuitChatRoomNotify parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (MemberQuitChatRoomNotify) new MemberQuitChatRoomNotify().mergeFrom(data);
		}

		public static MemberQuitChatRoomNotify parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new MemberQuitChatRoomNotify().mergeFrom(input);
		}
    }

    /**
     * 用户加入通知
     *
     * 
     */
    public static final class MemberJoinChatRoomNotify extends MessageMicro {
      /**
       * Join notice with the same single required room field as the quit notice.
       */
      public static final int ROOM_FIELD_NUMBER = 1;
		private boolean hasRoom;
		private ChatRoom room_ = null;
		public boolean hasRoom() { return hasRoom; }
		public ChatRoom getRoom() {
			return room_;
		}
		public MemberJoinChatRoomNotify setRoom(ChatRoom value) {
			if (null == value) {
        		      throw new java.lang.NullPointerException();
        		     }
			hasRoom = true;
			room_ = value;
			return this;
		}
		public MemberJoinChatRoomNotify clearRoom() {
			hasRoom = false;
			room_ = null;
			return this;
		}


		private int cachedSize = -1;

		public final MemberJoinChatRoomNotify clear() {
			clearRoom();
			cachedSize = -1;
			return this;
		}

		/**
		 * Same two-step rule: the room must be present and must carry its own id.
		 */
		public final boolean isInitialized() {
			if (!hasRoom) return false;

			if (!room_.isInitialized()) return false;

			return true;
		}

		public void writeTo(CodedOutputStreamMicro output) throws IOException {
			if (hasRoom) {
				output.writeMessage(1, getRoom());
			}
		}

		public int getCachedSize() {
			if (cachedSize < 0) {
				// getSerializedSize sets cachedSize
				getSerializedSize();
			}
			return cachedSize;
		}

		public int getSerializedSize() {
			int size = 0;

			if (hasRoom) {
				size += CodedOutputStreamMicro.computeMessageSize(1, getRoom());
			}

			cachedSize = size;
			return size;
		}

		/**
		 * Tag 10 is the required room parsed as an embedded ChatRoom; any other tag is skipped.
		 */
		public MemberJoinChatRoomNotify mergeFrom(
				CodedInputStreamMicro input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						ChatRoom value = new ChatRoom();
						input.readMessage(value);
						setRoom(value);
						break;
					}
				}
			}
		}

		/**
		 * Casts the inherited byte-array parse; an input without a room still parses but fails
		 * isInitialized.
		 */
		public static MemberJoinChatRoomNotify parseFrom(byte[] data)
				throws InvalidProtocolBufferMicroException {
			return (MemberJoinChatRoomNotify) new MemberJoinChatRoomNotify().mergeFrom(data);
		}

		public static MemberJoinChatRoomNotify parseFrom(CodedInputStreamMicro input)
				throws IOException {
			return new MemberJoinChatRoomNotify().mergeFrom(input);
		}
    }
}
