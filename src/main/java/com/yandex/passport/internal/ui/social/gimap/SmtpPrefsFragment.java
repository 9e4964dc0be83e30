/*
 * SMTP step of the server-settings form. It reuses the shared prefs layout, relabelling it for
 * SMTP, prefilling the port with 465 and showing an email field. Input is valid only when the base
 * checks pass and the email contains an @ with text on both sides. Pressing next merges the email
 * and entered settings into the shared properties as SMTP settings and starts authorization with
 * them.
 */
package com.yandex.passport.internal.ui.social.gimap;

import android.os.Bundle;
import android.view.View;

import com.yandex.passport.R;
import com.yandex.passport.common.util.StringUtil;

public class SmtpPrefsFragment extends BaseGimapPrefsFragment {
    public static final String TAG = SmtpPrefsFragment.class.getSimpleName();

    private String getEmailText() {
        // The email is trimmed before being normalized, so surrounding spaces never reach
        // validation or the stored properties.
        return StringUtil.normalize(emailLayout.getEditText().getText().toString().trim());
    }

    public static SmtpPrefsFragment newInstance() {
        final SmtpPrefsFragment fragment = new SmtpPrefsFragment();
        // An empty bundle is still required, because BaseGimapFragment rejects null arguments.
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    GimapServerSettings getServerSettings(AuthProperties properties) {
        return properties.getSmtpSettings();
    }

    @Override
    protected boolean isInputValid() {
        return super.isInputValid() && isValidEmail(getEmailText());
    }

    @Override
    protected void initViews(View root) {
        setTextFromResource(root, R.id.gimap_server_prefs_step_text, R.string.passport_gimap_server_prefs_smtp_step_text);
        setTextFromResource(root, R.id.gimap_server_prefs_title, R.string.passport_gimap_server_prefs_smtp_title);
        setHintFromResource(root, R.id.gimap_edit_host, R.string.passport_gimap_server_prefs_smtp_host_hint);
        setText(root, R.id.gimap_input_port, String.valueOf(465));
        setHintFromResource(root, R.id.gimap_edit_login, R.string.passport_gimap_server_prefs_smtp_login_hint);
        setHintFromResource(root, R.id.gimap_edit_password, R.string.passport_gimap_server_prefs_smtp_pass_hint);
        root.findViewById(R.id.gimap_email_title).setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.passport_login);
    }

    @Override
    protected void onNextClicked(View v) {
        // collectProperties both stores the values in the shared model and returns the merged
        // properties that are authorized.
        viewModel.authInteractor.authorize(collectProperties());
    }

    @Override
    protected void fillFields(AuthProperties properties) {
        super.fillFields(properties);
        // The base class fills the server fields, and this restores the extra email field.
        emailLayout.getEditText().setText(properties.getEmail());
    }

    @Override
    protected AuthProperties updateProperties(AuthProperties properties) {
        // The same trimmed, normalized email that was validated is stored together with the SMTP
        // settings.
        return properties.withSmtpSettings(getEmailText(), getEnteredSettings());
    }
}
