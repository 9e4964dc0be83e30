package com.yandex.passport.internal.ui.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.BindPhoneDomikResult
import com.yandex.passport.internal.ui.domik.CommonViewModel
import com.yandex.passport.internal.ui.domik.DomikComponent
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.identifier.SmartLockResult
import smartlock.CredentialStore

/**
 * The host of the native sign-in ("domik"): it starts where the domik router's start arguments say,
 * shows each page the flow posts (in its container, or as a dialog) and the TOTP page a result needing
 * the account's one-time code asks for, answers the smart-lock request
 * from the device's credential store, and finishes with the account signed in to (the extras
 * `LoginResult.from(intent)` reads; after binding a phone, the number as `phone-number`). Back on the first page cancels.
 */
internal class GlobalRouterActivity : AppCompatActivity(), DomikComponent.Owner {
    override lateinit var domikComponent: DomikComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component is there before the pages a recreation restores ask for it (in super.onCreate).
        val global = getPassportProcessGlobalComponent()
        val extras = intent.extras ?: Bundle()
        if (savedInstanceState == null) global.diaryRecorder.recordIntentData(RouteAction(ROUTE), extras, null)
        val properties = extras.getParcelable<RouterProperties>(KEY_PROPERTIES) ?: RouterProperties()
        val commonViewModel = ViewModelProvider(this)[CommonViewModel::class.java]
        domikComponent = DomikComponent(global, commonViewModel, properties.toLoginProperties())
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })

        commonViewModel.pages.observeNonNull(this, ::showPage)
        commonViewModel.domikResults.observeNonNull(this, ::finishWith)
        commonViewModel.otpRequests.observeNonNull(this) { domikComponent.domikRouter.showTotp(it.second ?: AuthTrack.create(domikComponent.properties).withLogin(it.first.login)) }
        commonViewModel.errors.observeNonNull(this) { Toast.makeText(this, it.errorCode, Toast.LENGTH_LONG).show() }
        commonViewModel.requestSmartLockEvent.observeNonNull(this) {
            val credential = CredentialStore.credential()
            commonViewModel.smartLockResultEvent.postValue(
                credential?.let { c -> SmartLockResult(c.login, c.password, c.avatarUrl, false) } ?: SmartLockResult.empty()
            )
        }
        if (savedInstanceState == null) {
            domikComponent.domikRouter.processStartArguments(extras, global.accountsRetriever.retrieve().masterAccounts, null)
        }
    }

    private fun showPage(page: FragmentPage) {
        page.previous?.let(::showPage)
        val fragment = page.factory()
        if (page.showMode == FragmentPage.ShowMode.DIALOG && fragment is DialogFragment) {
            fragment.show(supportFragmentManager, page.screentype)
            return
        }
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, fragment, page.screentype)
            if (page.addToBackStack && supportFragmentManager.findFragmentById(R.id.container) != null) addToBackStack(page.screentype)
        }.commit()
    }

    private fun finishWith(result: DomikResult) {
        val uid = result.masterAccount.uid
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(LoginResult.KEY_ENVIRONMENT, uid.environment.name).putExtra(LoginResult.KEY_UID, uid.value)
                .apply { if (result is BindPhoneDomikResult) putExtra(KEY_PHONE_NUMBER, result.phoneNumber) },
        )
        finish()
    }

    companion object {
        private const val KEY_PROPERTIES = "router-properties"
        private const val ROUTE = "GlobalRouterActivity"
        private const val KEY_PHONE_NUMBER = "phone-number"

        fun createIntent(context: Context, properties: RouterProperties): Intent =
            Intent(context, GlobalRouterActivity::class.java).putExtra(KEY_PROPERTIES, properties)
    }
}
