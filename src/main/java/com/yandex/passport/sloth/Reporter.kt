/*
 * Forwards events, named events and errors to a ReporterDelegate; report also writes a debug log
 * line with the event's type and params.
 */
package com.yandex.passport.sloth

import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.dependencies.ReporterDelegate

class Reporter(private val delegate: ReporterDelegate) {
    fun report(event: SlothEvent) {
        delegate.report(event)
        // The check means the log message string is only built when logging is enabled.
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, message = "report(${event.type}:${event.params})")
        }
    }

    fun reportEvent(identifier: String, params: Map<String, String>) {
        delegate.reportEvent(identifier, params)
    }

    fun reportError(throwable: Throwable) {
        delegate.reportError(throwable)
    }
}
