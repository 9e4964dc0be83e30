/*
 * Maps sloth error codes and fixed sloth strings to Android resource ids, passing each chosen
 * resource through ResourceIds.toResId.
 */
package com.yandex.passport.internal.ui.sloth

import com.yandex.passport.R
import com.yandex.passport.common.resources.ResourceIds
import com.yandex.passport.internal.ui.NetworkErrors
import com.yandex.passport.sloth.ui.string.SlothString
import com.yandex.passport.sloth.ui.string.SlothStringResolver

internal class SlothErrorStringResolver(
    private val commonErrors: NetworkErrors,
) : SlothStringResolver {

    override fun getErrorResId(errorCode: String?): Int {
        // A null code becomes the literal "unknown error" before NetworkErrors resolves it, so
        // resolve never receives null.
        val error = commonErrors.resolve(errorCode ?: "unknown error")
        return ResourceIds.toResId(error)
    }

    override fun getStringResId(string: SlothString): Int {
        // The when is used as an expression with no else branch, so it must be exhaustive, and a
        // new SlothString value fails to compile until it is mapped here.
        return ResourceIds.toResId(
            when (string) {
                SlothString.ERROR_UNEXPECTED -> R.string.passport_webview_unexpected_error_text
                SlothString.ERROR_404 -> R.string.passport_webview_404_error_text
                SlothString.ERROR_CONNECTION_LOST -> R.string.passport_webview_coonection_lost_error_text
                SlothString.BACK_BUTTON -> R.string.passport_webview_back_button_text
                SlothString.FATAL_ERROR_DIALOG_TEXT -> R.string.passport_fatal_error_dialog_text
                SlothString.FATAL_ERROR_DIALOG_BUTTON -> R.string.passport_fatal_error_dialog_button
                SlothString.DEBUG_INFORMATION_TITLE -> R.string.passport_debug_information_title
                SlothString.TRY_AGAIN -> R.string.passport_reg_try_again
            }
        )
    }

}
