/*
 * Base of the gimap server settings steps: a subclass picks which settings in AuthProperties it
 * edits, sets its texts in initViews and handles the next button. onCreateView binds the fields,
 * lets the subclass set up its views, then watches every field so the next button is enabled only
 * while isInputValid holds. fillFields puts known settings into the form, getEnteredSettings reads
 * them back trimmed, and errors land on the password field.
 */
package com.yandex.passport.internal.ui.social.gimap;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.yandex.passport.R;
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent;

/**
 * A mail server's settings form (host, port, login, password; {@link #emailLayout} shown by the SMTP
 * step). Its next button ({@link #nextButton}) is enabled once the input is valid.
 */
public abstract class BaseGimapPrefsFragment extends BaseGimapFragment<GimapServerPrefsViewModel> {
    /**
     * Its text is watched, but isInputValid here does not require it.
     */
    protected TextInputLayout emailLayout;
    protected TextView nextButton;
    private EditText hostView;
    private EditText portView;
    private EditText loginView;
    private EditText passwordView;

    /** This step's server settings in {@code properties}. */
    abstract GimapServerSettings getServerSettings(AuthProperties properties);

    /**
     * Called once all fields are bound and the click listener is set, before the text watchers are
     * added.
     */
    protected abstract void initViews(View root);

    protected abstract void onNextClicked(View v);

    @Override
    protected GimapServerPrefsViewModel createViewModel(PassportProcessGlobalComponent component) {
        return new GimapServerPrefsViewModel(getViewModel(), component.getEventReporter(), component.getLoginController());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.passport_fragment_gimap_server_prefs, container, false);
        hostView = root.findViewById(R.id.gimap_edit_host);
        portView = root.findViewById(R.id.gimap_input_port);
        loginView = root.findViewById(R.id.gimap_edit_login);
        passwordView = root.findViewById(R.id.gimap_edit_password);
        emailLayout = root.findViewById(R.id.gimap_input_email);
        nextButton = root.findViewById(R.id.gimap_button_next);
        nextButton.setOnClickListener(this::onNextClicked);
        initViews(root);
        // The same watcher goes on all five fields, so an edit to any of them re-evaluates the
        // button.
        onTextsChanged(() -> nextButton.setEnabled(isInputValid()), hostView, portView, loginView, passwordView, emailLayout.getEditText());
        // Watchers fire only on later edits, so the initial state is set here.
        nextButton.setEnabled(isInputValid());
        return root;
    }

    protected boolean isInputValid() {
        // Text is trimmed first, so a field holding only spaces counts as empty; the port is not
        // checked to be a number.
        for (EditText field : new EditText[]{hostView, portView, loginView, passwordView}) {
            if (TextUtils.isEmpty(text(field))) {
                return false;
            }
        }
        return true;
    }

    /** The settings entered; the SSL choice stays as hinted (on when not hinted). */
    protected GimapServerSettings getEnteredSettings() {
        // A hinted false stays false and a missing hint gives true; the port goes on as the string
        // entered.
        final Boolean ssl = getServerSettings(getViewModel().getProperties()).getSsl();
        return new GimapServerSettings(text(hostView), text(portView), ssl == null || ssl, text(loginView), text(passwordView));
    }

    /** The settings known; login and password default to the mailbox's. */
    @Override
    protected void fillFields(AuthProperties properties) {
        final GimapServerSettings settings = getServerSettings(properties);
        hostView.setText(settings.getHost());
        // A null port leaves the port field's text unchanged.
        if (settings.getPort() != null) {
            portView.setText(settings.getPort());
        }
        // Example: with no login or password hinted for the server, the mailbox's address and
        // password are proposed.
        loginView.setText(settings.getLogin() != null ? settings.getLogin() : properties.getEmail());
        passwordView.setText(settings.getPassword() != null ? settings.getPassword() : properties.getPassword());
    }

    @Override
    protected void handleError(ErrorType errorType) {
        // Every error type is shown on the password field, whatever field it concerns.
        passwordView.setError(getString(errorType.messageId));
    }

    @Override
    protected void readArguments(Bundle bundle) {
    }

    protected static void setTextFromResource(View root, int id, int resId) {
        ((TextView) root.findViewById(id)).setText(resId);
    }

    protected static void setHintFromResource(View root, int id, int resId) {
        ((TextView) root.findViewById(id)).setHint(resId);
    }

    protected static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Runs {@code action} after each change of a text in {@code fields}. */
    static void onTextsChanged(Runnable action, EditText... fields) {
        // One watcher serves all fields; only afterTextChanged acts, once per change.
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                action.run();
            }
        };
        for (EditText field : fields) {
            field.addTextChangedListener(watcher);
        }
    }

    /**
     * Used both for validity and for the entered settings, so spaces around any entry are dropped.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
