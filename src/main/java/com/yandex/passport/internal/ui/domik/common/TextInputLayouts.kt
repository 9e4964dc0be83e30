package com.yandex.passport.internal.ui.domik.common

import com.google.android.material.textfield.TextInputLayout

/** Shows (or drops) the button that shows the password typed, under the short name the pages call. */
fun TextInputLayout.S(enabled: Boolean) {
    endIconMode = if (enabled) TextInputLayout.END_ICON_PASSWORD_TOGGLE else TextInputLayout.END_ICON_NONE
}
