/*
 * Base fragment for the steps of a mail-server sign-in flow. All steps share one activity-scoped
 * GimapViewModel that holds the AuthProperties. When its view is created, a fragment builds a
 * loading dialog and subscribes to the activity's back stack, so the subclass's entered values are
 * merged into the shared properties the next time the stack changes. On first creation the fields
 * are filled from those shared properties, and then the arguments are read. UI errors are mapped
 * to ErrorType: unrecognised codes are reported and shown as a network or generic message, known
 * types go to the subclass, and the rest show their own message.
 */
package com.yandex.passport.internal.ui.social.gimap;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.yandex.passport.R;
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider;
import com.yandex.passport.internal.ui.DialogFactory;
import com.yandex.passport.internal.ui.UiError;
import com.yandex.passport.internal.ui.base.BaseActivity;
import com.yandex.passport.internal.ui.base.BaseAuthFragment;
import com.yandex.passport.internal.ui.base.FragmentBackStack;
import com.yandex.passport.internal.ui.base.BaseViewModel;
import com.yandex.passport.legacy.Preconditions;

import java.util.regex.Pattern;

public abstract class BaseGimapFragment<V extends BaseViewModel> extends BaseAuthFragment<V> {
    private static final Pattern EMAIL_PATTERN = Pattern.compile(".+@.+", Pattern.CASE_INSENSITIVE);

    /**
     * Set in onCreateView, so showLoading must not be called before the view is created.
     */
    private Dialog loadingDialog;

    // Saves the entered values once the back stack changes, then unsubscribes itself.
    private final FragmentBackStack.Listener backStackListener = new FragmentBackStack.Listener() {
        @Override
        public void onBackStackChanged(FragmentBackStack fragmentBackStack) {
            collectProperties();
            showLoading(false);
            getBackStack().removeListener(this);
        }
    };

    /**
     * The host activity must be a BaseActivity, or the cast throws.
     */
    private FragmentBackStack getBackStack() {
        return ((BaseActivity) requireActivity()).getFragmentBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingDialog = DialogFactory.createLoadingDialog(requireContext());
        // A listener is added each time the view is created, and it removes itself after the first
        // back stack change.
        getBackStack().addListener(backStackListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a view there are no fields to fill, so both filling and argument reading are
        // skipped.
        if (getView() == null) {
            return;
        }
        // Only on a fresh start, so fields restored from saved state are not overwritten by the
        // shared values.
        if (savedInstanceState == null) {
            fillFields(getInitialProperties());
        }
        // Arguments are required, which is why newInstance methods attach a bundle even when it is
        // empty.
        readArguments(Preconditions.checkNotNull(getArguments()));
    }

    @Override
    protected final void onUiError(UiError error) {
        // A null result means the code is not a known ErrorType.
        ErrorType e = ErrorType.fromString(error.getErrorCode());
        if (e == null) {
            PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().getEventReporter().reportGimapError(error.getException());
            // This matches the code that GimapAuthViewModel posts when an IOException occurs.
            if (error.getErrorCode().equals("network error")) {
                showError(getString(R.string.passport_error_network_fail));
            } else {
                showError(getString(R.string.passport_error_unknown));
            }
        } else if (ErrorType.isKnown(e)) {
            handleError(e);
        } else {
            showError(getString(e.messageId));
        }
    }

    @Override
    protected final void showLoading(boolean show) {
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    protected boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).find();
    }

    protected abstract void fillFields(AuthProperties properties);

    protected final GimapViewModel getViewModel() {
        return ViewModelProviders.of(requireActivity()).get(GimapViewModel.class);
    }

    protected AuthProperties getInitialProperties() {
        return getViewModel().getProperties();
    }

    protected abstract AuthProperties updateProperties(AuthProperties properties);

    protected abstract void handleError(ErrorType errorType);

    protected abstract void readArguments(Bundle bundle);

    protected void showError(String message) {
        final SpannableStringBuilder snackbarText = SpannableStringBuilder.valueOf(message);
        // Scales the whole message to 1.2 times the normal text size.
        snackbarText.setSpan(new RelativeSizeSpan(1.2f), 0, snackbarText.length(), 0);
        // The activity layout must contain a view with the id container to anchor the snackbar.
        Snackbar.make(requireActivity().findViewById(R.id.container), snackbarText, Snackbar.LENGTH_LONG).show();
    }

    protected final AuthProperties collectProperties() {
        // The subclass's updateProperties is passed as the update function, so the entered values
        // are merged into the current shared properties, and the merged result is returned.
        return getViewModel().updateProperties(this::updateProperties);
    }
}
