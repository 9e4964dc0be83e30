package com.yandex.passport.internal.ui.base

import androidx.fragment.app.Fragment

/**
 * A page of a flow for its host to show: a factory of its fragment, its tag ([screentype]), whether
 * back returns to the page under it, and how it is shown. A [previous] page is shown first, under it.
 */
class FragmentPage(
    val factory: () -> Fragment,
    val screentype: String,
    val addToBackStack: Boolean,
    val showMode: ShowMode = ShowMode.NONE,
) {
    enum class ShowMode { NONE, DIALOG }

    enum class Animation { DEFAULT, SLIDE }

    var previous: FragmentPage? = null
        private set

    var animation: Animation = Animation.DEFAULT

    fun setPrevious(page: FragmentPage) {
        previous = page
    }
}
