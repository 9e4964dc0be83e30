/*
 * Shows the registration step where the user picks a login and password, turning the current
 * RegTrack into submissions to PasswordCreationViewModel. Submitting builds a track from the
 * current one with the mailing choice, login and password and passes it to the login submitter.
 * The skip menu action instead sends the unchanged track to the password submitter. onViewCreated
 * must run before submitCredentials, because the mailing checkbox is a lateinit field set there.
 */
package com.yandex.passport.internal.ui.domik.password_creation

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.AccountType
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BaseLoginFragment
import com.yandex.passport.internal.ui.util.MailingCheckboxHelper

internal class PasswordCreationFragment : BaseLoginFragment<PasswordCreationViewModel, RegTrack>() {

  /**
   * Set in onViewCreated; reading it before then throws UninitializedPropertyAccessException.
   */
  private lateinit var checkBoxUnsubscribeMailing: CheckBox

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.passport_username, menu)

    // Example: if the track's filter lacks AccountType.LITE, action_skip is hidden, so the skip
    // branch below is reachable only when LITE accounts are allowed.
    if (!currentTrack.properties.filter.contains(AccountType.LITE)) {
      menu.findItem(R.id.action_skip).isVisible = false
    }
  }

  override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
    if (menuItem.itemId == R.id.action_skip) {
      // Skip goes through passwordSubmitter rather than loginSubmitter, so a success reports the
      // neophonish registration event instead of the regular one.
      viewModel.passwordSubmitter.skip(currentTrack)
      return true
    }
    return super.onOptionsItemSelected(menuItem)
  }

  override fun submitCredentials(login: String, password: String) {
    // The mailing choice is read from the checkbox at submit time, so its latest checked state
    // goes along with the login and password.
    val regTrack = currentTrack
      .withMailingSubscription(MailingSubscription.fromCheckBox(checkBoxUnsubscribeMailing))
      .withLogin(login)
      .withPassword(password)
    viewModel.loginSubmitter.submit(regTrack)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val legalText = view.findViewById<TextView>(R.id.text_legal)
    checkBoxUnsubscribeMailing = view.findViewById(R.id.checkbox_unsubscribe_mailing)

    // Lite tracks hide the legal text; every other track shows it.
    legalText.visibility = if (currentTrack.isLite) View.GONE else View.VISIBLE

    // The helper sets up the checkbox from the flag resolver and the mailing choice already stored
    // on the track.
    MailingCheckboxHelper.bind(flagRepository, checkBoxUnsubscribeMailing, currentTrack.isMailingChecked)
  }

  override fun createViewModel(component: PassportProcessGlobalComponent): PasswordCreationViewModel =
    domikComponent.newPasswordCreationViewModel()

  override val statefulType: DomikStatefulReporter.Screen
    get() = DomikStatefulReporter.Screen.PASSWORD_CREATION

  companion object {
    val FRAGMENT_TAG: String = PasswordCreationFragment::class.java.canonicalName!!

    fun newInstance(regTrack: RegTrack): PasswordCreationFragment {
      return baseNewInstance(regTrack) { PasswordCreationFragment() }
    }
  }
}
