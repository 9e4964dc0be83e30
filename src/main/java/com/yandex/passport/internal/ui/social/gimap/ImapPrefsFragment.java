/*
 * The IMAP server step of the manual settings shows and edits only the IMAP part of the shared
 * AuthProperties, and its next button pushes the SMTP step onto the activity's back stack.
 */
package com.yandex.passport.internal.ui.social.gimap;

import android.os.Bundle;
import android.view.View;

import com.yandex.passport.internal.ui.base.BaseActivity;

/** IMAP server step (the form's own texts); next goes to the SMTP step. */
public class ImapPrefsFragment extends BaseGimapPrefsFragment {
    public static final String TAG = ImapPrefsFragment.class.getSimpleName();

    public static ImapPrefsFragment newInstance() {
        final ImapPrefsFragment fragment = new ImapPrefsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    GimapServerSettings getServerSettings(AuthProperties properties) {
        return properties.getImapSettings();
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onNextClicked(View v) {
        ((BaseActivity) requireActivity()).getFragmentBackStack().push(SmtpPrefsFragment.newInstance(), SmtpPrefsFragment.TAG);
    }

    @Override
    protected AuthProperties updateProperties(AuthProperties properties) {
        // Writes the form's entered settings into the IMAP slot alone; the SMTP slot is filled by
        // the next step.
        return properties.withImapSettings(getEnteredSettings());
    }
}
