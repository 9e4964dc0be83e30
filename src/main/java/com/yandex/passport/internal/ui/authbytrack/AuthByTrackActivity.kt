package com.yandex.passport.internal.ui.authbytrack

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.links.DeeplinkViewModel
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.authbytrack.acceptdialog.AcceptDialogFragment
import com.yandex.passport.internal.ui.authbytrack.acceptdialog.AcceptDialogViewModel
import com.yandex.passport.internal.ui.base.BaseActivity

/**
 * Opens an auth-QR link (the intent's data) with the current account: asks first
 * ([AcceptDialogFragment]); accepting opens the link in the browser it names and finishes OK,
 * cancelling finishes cancelled. A link of no known kind shows the error and finishes.
 */
internal class AuthByTrackActivity : BaseActivity() {
    private val viewModel: DeeplinkViewModel by viewModels {
        viewModelFactory {
            initializer {
                val component = getPassportProcessGlobalComponent()
                DeeplinkViewModel(component.currentAccountTracker, component.accountsRetriever, component.authReporter, intent.data!!)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val acceptDialog = ViewModelProvider(this)[AcceptDialogViewModel::class.java]
        acceptDialog.getAcceptedEvent().observe(this) {
            viewModel.openLink(this, viewModel.resultEvent.value!!.uri.toString())
            setResult(RESULT_OK)
            finish()
        }
        acceptDialog.getCancelledEvent().observe(this) {
            setResult(RESULT_CANCELED)
            finish()
        }
        viewModel.resultEvent.observe(this) { result ->
            val account = result.currentAccount ?: return@observe finish()
            AcceptDialogFragment.newInstance(account.primaryDisplayName).show(supportFragmentManager, AcceptDialogFragment.getClassName())
        }
        viewModel.getErrors().observe(this) { error ->
            Toast.makeText(this, error.errorCode, Toast.LENGTH_LONG).show()
            finish()
        }
        if (savedInstanceState == null) viewModel.startLogin(LoginProperties.Builder().build())
    }
}
