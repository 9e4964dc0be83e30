// Stand-in for the Flutter engine (not served by any registry): the messenger, and the Dart side
// that a caller (a test, the run example) plays through it.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import java.util.HashMap;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, BinaryReply> listeners = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message) {
        BinaryReply listener = listeners.get(channel);
        if (listener != null) listener.reply(message);
    }

    /** Dart side: calls {@code method}; a channel nobody handles replies null, as not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) reply.reply(null);
        else handler.onMessage(new MethodCall(method, arguments), reply);
    }

    /** Dart side: listens on an event channel; {@code events} gets each event envelope. */
    public void listen(String channel, Object arguments, BinaryReply events, BinaryReply reply) {
        listeners.put(channel, events);
        invokeMethod(channel, "listen", arguments, reply);
    }

    public void cancel(String channel, Object arguments, BinaryReply reply) {
        listeners.remove(channel);
        invokeMethod(channel, "cancel", arguments, reply);
    }
}
