/*
 * Null-tolerant wrappers that send accessibility events and announcements for a view; each call
 * does nothing when the view is null.
 */
package com.yandex.passport.internal.ui

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

/**
 * Working with accessibility focus.
 */
internal object AccessibilityHelper {
    fun announce(view: View?, message: CharSequence) {
        view?.announceForAccessibility(message)
    }

    /**
     * Marks the view as accessibility-focused with an event, then announces its current text.
     */
    fun focusAndAnnounce(view: TextView?) {
        view?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        view?.announceForAccessibility(view.text)
    }

    fun sendContentChanged(view: View?) {
        view?.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
    }

    /**
     * Unlike focusAndAnnounce, this performs the focus action itself and then sends the focused
     * event.
     */
    fun requestAccessibilityFocus(view: View?) {
        view?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        view?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }
}
