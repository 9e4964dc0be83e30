/*
 * Runs the first step of the mailbox sign-in. The address field drives the next button. A first
 * press asks the view model to start a login by address, and the login result either reveals the
 * password field (LOGIN) or pushes the IMAP settings step onto the activity's back stack. A second
 * press, with the password shown, hands the collected properties to the auth interactor.
 * fillFields and updateProperties copy the address and password between the form and the shared
 * AuthProperties.
 */
package com.yandex.passport.internal.ui.social.gimap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.yandex.passport.R;
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent;
import com.yandex.passport.internal.ui.base.BaseActivity;

/**
 * First gimap step: the mailbox's address; once its service is found to be {@link LoginType#OTHER},
 * its password too. A failed sign-in goes on to the server settings ({@link ImapPrefsFragment}).
 */
public class GimapIdentifierFragment extends BaseGimapFragment<GimapAuthViewModel> {
    public static final String TAG = GimapIdentifierFragment.class.getSimpleName();

    private EditText emailView;
    private EditText passwordView;
    private View nextButton;

    public static GimapIdentifierFragment newInstance() {
        final GimapIdentifierFragment fragment = new GimapIdentifierFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected GimapAuthViewModel createViewModel(PassportProcessGlobalComponent component) {
        return new GimapAuthViewModel(getViewModel(), component.getEventReporter(), component.getLoginController());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.passport_fragment_gimap_identifier, container, false);
        emailView = root.findViewById(R.id.gimap_edit_email);
        passwordView = root.findViewById(R.id.gimap_edit_password);
        nextButton = root.findViewById(R.id.gimap_button_next);
        nextButton.setOnClickListener(v -> onNextClicked());
        // Re-checks the trimmed address on each text change, so next stays enabled only while it
        // is a valid address.
        BaseGimapPrefsFragment.onTextsChanged(() -> nextButton.setEnabled(isValidEmail(email())), emailView);
        nextButton.setEnabled(false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle owner, so a result that arrives after the view is
        // destroyed is not applied to it; any state other than LOGIN, here ERROR, pushes the IMAP
        // step.
        viewModel.getLoginResult().observe(getViewLifecycleOwner(), state -> {
            if (state == GimapScreen.GimapScreenState.LOGIN) {
                passwordView.setVisibility(View.VISIBLE);
            } else {
                ((BaseActivity) requireActivity()).getFragmentBackStack().push(ImapPrefsFragment.newInstance(), ImapPrefsFragment.TAG);
            }
        });
    }

    private void onNextClicked() {
        // A visible password field marks the second press, which signs in with both fields;
        // otherwise only the address is sent, to find its service.
        if (passwordView.getVisibility() == View.VISIBLE) {
            viewModel.authInteractor.authorize(collectProperties());
        } else {
            viewModel.startLogin(email());
        }
    }

    private String email() {
        // Trimmed, so spaces around the address neither fail the validity check nor reach the
        // stored properties.
        return emailView.getText().toString().trim();
    }

    @Override
    protected void fillFields(AuthProperties properties) {
        emailView.setText(properties.getEmail());
        passwordView.setText(properties.getPassword());
    }

    @Override
    protected AuthProperties updateProperties(AuthProperties properties) {
        // The address is stored trimmed, the password exactly as typed, spaces included.
        return properties.withCredentials(email(), passwordView.getText().toString());
    }

    @Override
    protected void handleError(ErrorType errorType) {
        showError(getString(errorType.messageId));
    }

    @Override
    protected void readArguments(Bundle bundle) {
    }
}
