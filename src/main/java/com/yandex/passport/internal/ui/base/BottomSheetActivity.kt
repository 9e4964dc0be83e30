/*
 * Hosts a single bottom-sheet dialog chosen by the intent. newIntent packs the dialog type, the
 * caller's arguments and a theme into the extras. onCreate applies that theme and, only on first
 * creation, builds the fragment from the DialogType creator and shows it. On recreation the
 * fragment manager restores the shown fragment, so none is added again.
 */
package com.yandex.passport.internal.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.ui.base.BaseActivity
import com.yandex.passport.internal.ui.domik.openwith.OpenWithFragment
import com.yandex.passport.internal.ui.util.ThemeUtils

internal class BottomSheetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentExtras = intent.extras!!
        val theme = intentExtras.getSerializable(EXTRA_THEME) as PassportTheme
        setTheme(ThemeUtils.resolveTheme(theme, this))

        if (savedInstanceState == null) {
            val dialogType = intent.extras!!.getSerializable(EXTRA_DIALOG_TYPE) as DialogType
            dialogType.creator(intent.extras!!).show(supportFragmentManager, TAG)
        }
    }

    companion object {
        private val TAG = BottomSheetActivity::class.java.canonicalName
        private const val EXTRA_DIALOG_TYPE = "extra_dialog_type"
        private const val EXTRA_THEME = "extra_theme"

        fun newIntent(
            context: Context,
            dialogType: DialogType,
            theme: PassportTheme,
            arguments: Bundle
        ): Intent {
            return Intent(context, BottomSheetActivity::class.java).apply {
                putExtra(EXTRA_DIALOG_TYPE, dialogType)
                // Arguments are added after the dialog type and before the theme. An argument key
                // equal to the dialog-type extra name replaces the dialog type. One equal to the
                // theme extra name is itself replaced by the theme.
                putExtras(arguments)
                putExtra(EXTRA_THEME, theme)
            }
        }
    }

    /**
     * Each type maps to a factory that receives the whole extras bundle as fragment arguments,
     * including the dialog-type and theme entries.
     */
    internal enum class DialogType(val creator: (args: Bundle) -> BottomSheetFragment) {
        OPEN_WITH({ args ->
            OpenWithFragment().apply { arguments = args }
        })
    }
}
