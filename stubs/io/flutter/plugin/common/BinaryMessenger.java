// Stand-in for the Flutter engine (not served by any registry): the channel transport, without a codec.
package io.flutter.plugin.common;

/** Carries messages between the platform side and the Dart side; messages are passed as objects. */
public interface BinaryMessenger {
    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Platform side: answers the messages the Dart side sends on {@code channel}; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Platform side: sends a message (a stream event) to the Dart side. */
    void send(String channel, Object message);
}
