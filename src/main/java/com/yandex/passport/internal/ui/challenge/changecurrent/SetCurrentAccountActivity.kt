/*
 * Runs the set-current-account challenge on top of ChallengeActivity. The uid read from the launch
 * extras becomes the result, or null when the challenge did not succeed. The DI component is built
 * from those same extras.
 */
package com.yandex.passport.internal.ui.challenge.changecurrent

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.ChallengeActivityComponent

internal class SetCurrentAccountActivity : ChallengeActivity<Uid?>() {

    private val viewModelLazy = viewModels<SetCurrentAccountViewModel>()

    override fun readInput(bundle: Bundle): Uid = Uid.from(bundle)

    override suspend fun transformResult(success: Boolean, input: Uid): Uid? {
        if (!success) return null
        return input
    }

    override fun createComponent(component: PassportProcessGlobalComponent, extras: Bundle): ChallengeActivityComponent =
        component.createSetCurrentAccountActivityComponent(
            SetCurrentAccountConfig(this, extras)
        )

    override fun getViewModel(): SetCurrentAccountViewModel = viewModelLazy.value

    /**
     * A non-null uid gives RESULT_OK and the uid as the result bundle. A null result gives the
     * code 6 and no bundle.
     */
    override fun resultCode(result: Uid?): Int = if (result != null) Activity.RESULT_OK else 6

    override fun resultBundle(result: Uid?): Bundle? = result?.toBundle()

}
