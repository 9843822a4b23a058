// Stand-in for protobuf-micro's InvalidProtocolBufferMicroException (the micro runtime is not served by any
// reachable registry): only the members the generated ChatRoomProto and CommunicationData call.
package com.google.protobuf.micro;

import java.io.IOException;

public class InvalidProtocolBufferMicroException extends IOException {

    private static final long serialVersionUID = 1L;

    public InvalidProtocolBufferMicroException(String description) {
        super(description);
    }
}
