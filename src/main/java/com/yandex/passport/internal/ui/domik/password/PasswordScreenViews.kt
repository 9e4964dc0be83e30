/*
 * Looks up the password screen's widgets once from an inflated view and keeps them as fields, so a
 * fragment can reach them without repeated lookups. Each required widget is asserted with !!, so a
 * layout that lacks one fails at construction with a NullPointerException; only the two logo views
 * may be absent. The password input is also wrapped by a ScreenshotDisabler, and setLoading
 * switches a subset of the buttons.
 */
package com.yandex.passport.internal.ui.domik.password

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import com.yandex.passport.internal.ui.util.ScreenshotDisabler
import com.yandex.passport.internal.widget.BigSocialButton

class PasswordScreenViews(view: View) {
  val primaryDisplayName = view.findViewById<TextView>(R.id.text_primary_display_name)!!
  val secondaryDisplayName = view.findViewById<TextView>(R.id.text_secondary_display_name)!!
  val messageText = view.findViewById<TextView>(R.id.text_message)!!

  val avatar = view.findViewById<ImageView>(R.id.image_avatar)!!
  val avatarLayout = view.findViewById<FrameLayout>(R.id.layout_avatar)!!

  // Optional in some layouts, so no null check
  val spaceLogo = view.findViewById<View>(R.id.space_logo)
  val yandexLogo = view.findViewById<View>(R.id.passport_auth_yandex_logo)

  val passwordLayout = view.findViewById<TextInputLayout>(R.id.edit_password_layout)!!
  val passwordInput = view.findViewById<EditText>(R.id.edit_password)!!

  val nextButton = view.findViewById<Button>(R.id.button_next)!!
  val secondNextButton = view.findViewById<Button>(R.id.button_second_next)!!

  val forgotPasswordButton = view.findViewById<Button>(R.id.button_forgot_password)!!
  val neophonishRestoreButton = view.findViewById<Button>(R.id.button_neophonish_restore)!!

  val socialButton = view.findViewById<BigSocialButton>(R.id.button_social)!!

  val nativeToBrowserCheckbox = view.findViewById<CheckBox>(R.id.checkbox_native_to_browser)!!

  /**
   * Built from passwordInput, so it depends on that field being declared, and therefore
   * initialized, above it.
   */
  val screenshotDisabler = ScreenshotDisabler(passwordInput)

  /**
   * Only these three controls are switched; nextButton, forgotPasswordButton and the password
   * field keep whatever state they had.
   */
  fun setLoading(isLoading: Boolean) {
    // Example: setLoading(true) disables all three and setLoading(false) enables them again,
    // whatever their state was before.
    secondNextButton.isEnabled = !isLoading
    neophonishRestoreButton.isEnabled = !isLoading
    socialButton.isEnabled = !isLoading
  }
}
