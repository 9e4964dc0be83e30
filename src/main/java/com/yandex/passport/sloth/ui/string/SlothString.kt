package com.yandex.passport.sloth.ui.string

/** The texts of a sloth screen. */
enum class SlothString {
    ERROR_UNEXPECTED, ERROR_404, ERROR_CONNECTION_LOST, BACK_BUTTON, FATAL_ERROR_DIALOG_TEXT, FATAL_ERROR_DIALOG_BUTTON, DEBUG_INFORMATION_TITLE, TRY_AGAIN
}

/** The host's string resources for a sloth screen. */
interface SlothStringResolver {
    /** The message for the page's error [errorCode] (null: not known). */
    fun getErrorResId(errorCode: String?): Int

    fun getStringResId(string: SlothString): Int
}
