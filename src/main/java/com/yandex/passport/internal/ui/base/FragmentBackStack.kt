package com.yandex.passport.internal.ui.base

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yandex.passport.R

/**
 * The steps an activity shows in its `container`, each over the one before: back returns to that
 * one. The listeners hear of each change before it is made, while the step left is still shown.
 */
class FragmentBackStack(private val activity: FragmentActivity) {
    fun interface Listener {
        fun onBackStackChanged(fragmentBackStack: FragmentBackStack)
    }

    private val listeners = mutableListOf<Listener>()
    private val fragmentManager get() = activity.supportFragmentManager

    init {
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (fragmentManager.backStackEntryCount > 0) {
                    changing()
                    fragmentManager.popBackStack()
                } else {
                    isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    /** Shows [fragment] over the current step. */
    fun push(fragment: Fragment, tag: String) {
        changing()
        fragmentManager.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit()
    }

    private fun changing() = listeners.toList().forEach { it.onBackStackChanged(this) }
}
