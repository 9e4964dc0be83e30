package com.yandex.passport.internal.ui.sloth.menu

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import com.yandex.passport.R
import com.yandex.passport.common.properties.CommonProperties
import com.yandex.passport.internal.properties.UserMenuProperties
import com.yandex.passport.internal.ui.sloth.SlothComponentHolder
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant

internal class UserMenuComponentParams(val activity: ComponentActivity, val properties: UserMenuProperties)

/** The user menu's parts: its page's [params] (the menu of the properties' account at [url]) and its [uiController]. */
internal class UserMenuComponent(componentParams: UserMenuComponentParams, url: String) {
    val params = SlothParams(SlothVariant.WebPage(url), componentParams.properties.uid.environment, CommonProperties())
    val uiController = UserMenuUiController(componentParams.activity)
}

/** The user menu's screen: the page ([slothUi]) and a button over it; back (and the page's back or cancel) runs [onBackClick]'s block. */
internal class UserMenuUiController(private val activity: ComponentActivity) {
    val slothUi = SlothComponentHolder(activity) { activity.onBackPressedDispatcher.onBackPressed() }.ui
    private val button = Button(activity).apply { setText(R.string.passport_user_menu_close); visibility = View.GONE }
        .also { slothUi.root.addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)) }

    /** Runs [action] now, or (when [show]) once the button shown for it is clicked. */
    fun showButton(show: Boolean, action: () -> Unit) {
        if (!show) return action()
        button.setOnClickListener { action() }
        button.visibility = View.VISIBLE
    }

    fun onBackClick(block: () -> Unit) {
        activity.onBackPressedDispatcher.addCallback(activity) { block() }
    }
}
