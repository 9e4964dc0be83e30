/*
 * Defines the closed set of analytics events that Reporter hands to its delegate. Each subclass
 * fixes one EventType and builds its String-to-String params map once, in the superclass
 * constructor call, mostly from the toString of its arguments. Payload-free events are singleton
 * objects with an empty map. Internal subclasses can only be created inside this module, while the
 * session, URL, UI and SSL events are public classes any caller can instantiate.
 */
package com.yandex.passport.sloth

import android.net.Uri
import android.net.http.SslError
import com.yandex.passport.sloth.data.Mode
import com.yandex.passport.sloth.data.RegType
import com.yandex.passport.sloth.data.Variant
import com.yandex.passport.sloth.ui.UiAction
import com.yandex.passport.sloth.url.UrlProcessingResult

/**
 * Класс событий, важных с точки зрения отчетности и аналитики.
 *
 * Внешние клиенты не могут создавать новых событий данного типа.
 */
sealed class SlothEvent(
    val type: EventType,
    val params: Map<String, String> = emptyMap()
) {

    /**
     * Each constant carries its eventId string; Reporter's debug log prints the constant name,
     * such as SUCCESS, not this id.
     */
    enum class EventType(val eventId: String) {
        ACTIVATED("webam_activated"),
        SUCCESS("webam_success"),
        CANCELED("webam_canceled"),
        ERROR("webam_error"),
        FALLBACK("webam_fallback"),
        MESSAGE_RECEIVED("webam_message_received"),
        MESSAGE_SENT("webam_message_sent"),
        SMS_RECEIVED("webam_sms_received"),
        COOKIE_FETCH_SUCCEEDED("webam_cookie_fetch_succeeded"),
        COOKIE_FETCH_FAILED("webam_cookie_fetch_failed"),
        SOCIAL_AUTH_STARTED("webam_social_auth_started"),
        SESSION_START("sloth_session_start"),
        SESSION_CLOSE("sloth_session_close"),
        EVENT_SENDER("sloth_event_sender"),
        NAVIGATE_URL("sloth_navigate_url"),
        CHECK_URL("sloth_check_url"),
        UI_EVENT("sloth_ui_event"),
        UI_ERROR("sloth_ui_error"),
        UI_WISH("sloth_ui_wish"),
        UI_STATE_CHANGE("sloth_ui_state_change"),
        SSL_ERROR("sloth_ssl_error"),
        SMARTLOCK_FAIL("auth.smartlock.save_fail");
    }

    /**
     * Mode and RegType reach analytics only as their toString output, so changing that output
     * changes the reported values.
     */
    internal class ActivatedEvent(private val mode: Mode, private val regType: RegType) :
        SlothEvent(EventType.ACTIVATED, mapOf("mode" to mode.toString(), "reg_type" to regType.toString()))

    /**
     * A null analyticsFrom is sent as an empty string, so the analytics_from key is always
     * present.
     */
    internal class SuccessEvent(private val analyticsFrom: String?) :
        SlothEvent(EventType.SUCCESS, mapOf("analytics_from" to (analyticsFrom ?: "")))

    internal object CanceledEvent :
        SlothEvent(EventType.CANCELED)

    internal class ErrorEvent(private val message: String) :
        SlothEvent(EventType.ERROR, mapOf("error" to message))

    internal class FallbackEvent(private val reason: String) :
        SlothEvent(EventType.FALLBACK, mapOf("reason" to reason))

    internal class MessageReceivedEvent(private val message: String) :
        SlothEvent(EventType.MESSAGE_RECEIVED, mapOf("message" to message))

    internal class MessageSentEvent(private val message: String) :
        SlothEvent(EventType.MESSAGE_SENT, mapOf("message" to message))

    internal object SmsReceivedEvent :
        SlothEvent(EventType.SMS_RECEIVED)

    internal object CookieFetchSucceededEvent :
        SlothEvent(EventType.COOKIE_FETCH_SUCCEEDED)

    internal object CookieFetchFailedEvent :
        SlothEvent(EventType.COOKIE_FETCH_FAILED)

    internal class SmartlockFailEvent(private val message: String) :
        SlothEvent(EventType.SMARTLOCK_FAIL, mapOf("error" to message))

    internal class SocialAuthStartedEvent(private val socialConfiguration: String) :
        SlothEvent(EventType.SOCIAL_AUTH_STARTED, mapOf("socialConfiguration" to socialConfiguration))

    class SessionStartEvent(private val variant: Variant) : SlothEvent(EventType.SESSION_START, mapOf("variant" to variant.toString()))

    object SessionCloseEvent : SlothEvent(EventType.SESSION_CLOSE)

    class EventSenderEvent(eventData: String) : SlothEvent(EventType.EVENT_SENDER, mapOf("eventData" to eventData))

    class NavigateUrlEvent(url: String) : SlothEvent(EventType.NAVIGATE_URL, mapOf("url" to url))

    class CheckUrlEvent(url: String, result: UrlProcessingResult) : SlothEvent(
        EventType.CHECK_URL,
        mapOf("url" to url, "result" to result.toString())
    )

    class UiEvent(event: UiAction) : SlothEvent(EventType.UI_EVENT, mapOf("ui_event" to event.toString()))

    /**
     * Map plus keeps right-hand values, so an extra entry keyed ui_error replaces the description;
     * e.g. description a with extras {ui_error=b, code=1} gives {ui_error=b, code=1}.
     */
    class UiErrorEvent(errorDescription: String, extraParams: Map<String, String>) : SlothEvent(
        EventType.UI_ERROR,
        mapOf("ui_error" to errorDescription) + extraParams
    )

    class UiWishEvent(wishData: String) : SlothEvent(EventType.UI_WISH, mapOf("ui_wish" to wishData))

    class UiStateChangeEvent(from: String, to: String) : SlothEvent(EventType.UI_STATE_CHANGE, mapOf("from" to from, "to" to to))

    /**
     * describeSslError is an instance member and this is unavailable in a superclass constructor
     * argument, so it is called on the SmsReceivedEvent singleton; the receiver does not affect
     * the result.
     */
    class SslErrorEvent(sslError: SslError) : SlothEvent(EventType.SSL_ERROR, SmsReceivedEvent.describeSslError(sslError))

    fun describeSslError(sslError: SslError): Map<String, String> {

        var url = ""
        val uri = Uri.parse(sslError.url)
        try {
            url = String.format("%s://%s%s", uri.scheme ?: "", uri.authority ?: "", uri.path ?: "")
        }
        catch (ignored: Exception) {
            //оставляем значение по умолчанию
        }

        // primary_error is the numeric SslError code as text; certificate is the certificate's
        // toString.
        return mapOf(
            "primary_error" to sslError.primaryError.toString(),
            "safe_url" to url,
            "certificate" to sslError.certificate.toString()
        )
    }
}
