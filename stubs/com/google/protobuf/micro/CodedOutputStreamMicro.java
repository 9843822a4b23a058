// Stand-in for protobuf-micro's CodedOutputStreamMicro (the micro runtime is not served by any reachable
// registry): writes the protobuf wire format (tags, varints, length-delimited fields) into a byte array, with
// only the members the generated ChatRoomProto and CommunicationData call.
package com.google.protobuf.micro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class CodedOutputStreamMicro {

    private final byte[] buffer;
    private int position;

    private CodedOutputStreamMicro(byte[] buffer) {
        this.buffer = buffer;
    }

    public static CodedOutputStreamMicro newInstance(byte[] flatArray) {
        return new CodedOutputStreamMicro(flatArray);
    }

    void checkNoSpaceLeft() {
        if (position != buffer.length) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    // ---- writers ----

    public void writeString(int fieldNumber, String value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_LENGTH_DELIMITED);
        byte[] bytes = utf8(value);
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeBytes(int fieldNumber, ByteStringMicro value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(value.size());
        checkSpace(value.size());
        value.copyTo(buffer, position);
        position += value.size();
    }

    public void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_VARINT);
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            // negative int32 values are sign-extended to ten bytes, as int64
            writeRawVarint64(value);
        }
    }

    public void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeUInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_VARINT);
        writeRawVarint32(value);
    }

    public void writeUInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeMessage(int fieldNumber, MessageMicro value) throws IOException {
        writeTag(fieldNumber, CodedInputStreamMicro.WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(value.getCachedSize());
        value.writeTo(this);
    }

    private void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    // the int is taken as unsigned: negative values take five bytes
    private void writeRawVarint32(int value) throws IOException {
        while (true) {
            if ((value & ~0x7F) == 0) {
                writeRawByte(value);
                return;
            } else {
                writeRawByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    private void writeRawVarint64(long value) throws IOException {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                writeRawByte((int) value);
                return;
            } else {
                writeRawByte(((int) value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    private void writeRawByte(int value) throws IOException {
        checkSpace(1);
        buffer[position++] = (byte) value;
    }

    private void writeRawBytes(byte[] value) throws IOException {
        checkSpace(value.length);
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }

    private void checkSpace(int size) throws IOException {
        if (buffer.length - position < size) {
            // This stub throws a plain IOException here, whereas protobuf-micro throws its
            // OutOfSpaceException subclass of IOException; code that catches IOException sees no
            // difference, but code that checks for the subclass would not match.
            throw new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
    }

    // ---- sizes ----

    public static int computeStringSize(int fieldNumber, String value) {
        int length = utf8(value).length;
        return computeTagSize(fieldNumber) + computeRawVarint32Size(length) + length;
    }

    public static int computeBytesSize(int fieldNumber, ByteStringMicro value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(value.size()) + value.size();
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + (value >= 0 ? computeRawVarint32Size(value) : 10);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeInt64SizeNoTag(value);
    }

    public static int computeInt64SizeNoTag(long value) {
        return computeRawVarint64Size(value);
    }

    public static int computeUInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeRawVarint32Size(value);
    }

    public static int computeUInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeMessageSize(int fieldNumber, MessageMicro value) {
        int size = value.getSerializedSize();
        return computeTagSize(fieldNumber) + computeRawVarint32Size(size) + size;
    }

    private static int computeTagSize(int fieldNumber) {
        return computeRawVarint32Size(fieldNumber << 3);
    }

    private static int computeRawVarint32Size(int value) {
        if ((value & (0xffffffff << 7)) == 0) return 1;
        if ((value & (0xffffffff << 14)) == 0) return 2;
        if ((value & (0xffffffff << 21)) == 0) return 3;
        if ((value & (0xffffffff << 28)) == 0) return 4;
        return 5;
    }

    private static int computeRawVarint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    private static byte[] utf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported.", e);
        }
    }
}
