// Stand-in for the Flutter engine (not served by any registry).
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Dart side sends the method calls "listen" and "cancel"; events reach it as
 * {@code ["success", event]} or {@code ["error", code, message, details]}.
 * A sink whose stream was cancelled, or listened to again, sends nothing more.
 */
public class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Flutter's EventSink also has endOfStream, missing here.
     */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        AtomicReference<EventSink> active = new AtomicReference<>();
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            MethodChannel.Result result = MethodChannel.replyingTo(reply);
            try {
                if ("listen".equals(call.method)) {
                    EventSink sink = new Sink(active);
                    // A second listen replaces the sink without calling onCancel, unlike Flutter,
                    // which cancels the old stream first.
                    active.set(sink);
                    handler.onListen(call.arguments, sink);
                    result.success(null);
                } else if ("cancel".equals(call.method)) {
                    // Cancelling with no active stream still succeeds here; Flutter replies an
                    // error.
                    active.set(null);
                    handler.onCancel(call.arguments);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), e.getClass().getName());
            }
        });
    }

    private final class Sink implements EventSink {
        private final AtomicReference<EventSink> active;

        Sink(AtomicReference<EventSink> active) {
            this.active = active;
        }

        private void send(Object envelope) {
            if (active.get() == this) messenger.send(name, envelope);
        }

        @Override
        public void success(Object event) {
            send(Arrays.asList("success", event));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            send(Arrays.asList("error", errorCode, errorMessage, errorDetails));
        }
    }
}
