// Stand-in for protobuf-micro's CodedInputStreamMicro (the micro runtime is not served by any reachable
// registry): reads the protobuf wire format (varints, length-delimited, fixed32/64, groups skipped) from a
// byte array, with only the members the generated ChatRoomProto and CommunicationData call.
package com.google.protobuf.micro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class CodedInputStreamMicro {

    static final int WIRETYPE_VARINT = 0;
    static final int WIRETYPE_FIXED64 = 1;
    static final int WIRETYPE_LENGTH_DELIMITED = 2;
    static final int WIRETYPE_START_GROUP = 3;
    static final int WIRETYPE_END_GROUP = 4;
    static final int WIRETYPE_FIXED32 = 5;

    private final byte[] buffer;
    private int pos;
    private int limit;
    private int lastTag;

    private CodedInputStreamMicro(byte[] buffer, int off, int len) {
        this.buffer = buffer;
        this.pos = off;
        this.limit = off + len;
    }

    public static CodedInputStreamMicro newInstance(byte[] buf) {
        return new CodedInputStreamMicro(buf, 0, buf.length);
    }

    // Returns 0 at the end of the input (or of the enclosing message).
    public int readTag() throws IOException {
        if (pos == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        if ((lastTag >>> 3) == 0) {
            throw new InvalidProtocolBufferMicroException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    void checkLastTagWas(int value) throws InvalidProtocolBufferMicroException {
        if (lastTag != value) {
            throw new InvalidProtocolBufferMicroException("Protocol message end-group tag did not match expected tag.");
        }
    }

    // Skips one field. Returns false if the tag is an end-group tag.
    public boolean skipField(int tag) throws IOException {
        switch (tag & 7) {
            case WIRETYPE_VARINT:
                readRawVarint64();
                return true;
            case WIRETYPE_FIXED64:
                skipRawBytes(8);
                return true;
            case WIRETYPE_LENGTH_DELIMITED:
                skipRawBytes(readRawVarint32());
                return true;
            case WIRETYPE_START_GROUP:
                while (true) {
                    int t = readTag();
                    if (t == 0 || !skipField(t)) {
                        break;
                    }
                }
                checkLastTagWas(((tag >>> 3) << 3) | WIRETYPE_END_GROUP);
                return true;
            case WIRETYPE_END_GROUP:
                return false;
            case WIRETYPE_FIXED32:
                skipRawBytes(4);
                return true;
            default:
                throw new InvalidProtocolBufferMicroException("Protocol message tag had invalid wire type.");
        }
    }

    public String readString() throws IOException {
        int size = readRawVarint32();
        checkAvailable(size);
        try {
            String result = new String(buffer, pos, size, "UTF-8");
            pos += size;
            return result;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported.", e);
        }
    }

    public ByteStringMicro readBytes() throws IOException {
        int size = readRawVarint32();
        checkAvailable(size);
        ByteStringMicro result = size == 0 ? ByteStringMicro.EMPTY : ByteStringMicro.copyFrom(buffer, pos, size);
        pos += size;
        return result;
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public int readUInt32() throws IOException {
        return readRawVarint32();
    }

    public long readUInt64() throws IOException {
        return readRawVarint64();
    }

    // Reads a length-delimited embedded message and merges it into the given one.
    public void readMessage(MessageMicro message) throws IOException {
        // Unlike protobuf-micro, which counts nesting depth and throws once embedded messages go
        // deeper than its recursion limit, this stub sets no depth limit, so deeply nested input
        // recurses until the stack runs out.
        int length = readRawVarint32();
        if (length < 0) {
            throw new InvalidProtocolBufferMicroException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        checkAvailable(length);
        int oldLimit = limit;
        limit = pos + length;
        message.mergeFrom(this);
        checkLastTagWas(0);
        pos = limit;
        limit = oldLimit;
    }

    // A varint of up to ten bytes; only the low 32 bits are kept (negative int32 values are written as ten bytes).
    int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    long readRawVarint64() throws IOException {
        int shift = 0;
        long result = 0;
        while (shift < 64) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        throw new InvalidProtocolBufferMicroException("CodedInputStream encountered a malformed varint.");
    }

    private byte readRawByte() throws IOException {
        checkAvailable(1);
        return buffer[pos++];
    }

    private void skipRawBytes(int size) throws IOException {
        checkAvailable(size);
        pos += size;
    }

    private void checkAvailable(int size) throws InvalidProtocolBufferMicroException {
        if (size < 0) {
            throw new InvalidProtocolBufferMicroException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (size > limit - pos) {
            throw new InvalidProtocolBufferMicroException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
    }
}
