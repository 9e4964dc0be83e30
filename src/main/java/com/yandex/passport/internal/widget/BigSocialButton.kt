package com.yandex.passport.internal.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The large button of a page that signs in with a social network. */
class BigSocialButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
