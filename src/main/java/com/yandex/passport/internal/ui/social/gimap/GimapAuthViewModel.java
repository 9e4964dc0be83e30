/*
 * First step of the flow. Given an email, it picks a login type, either from the email's domain
 * or, if that fails, from a server-side detection through LoginController. A recognised type
 * starts the typed login on the shared model, while OTHER posts LOGIN so the manual server form is
 * shown. The work runs in an AsyncTask, and results, errors and the loading flag are posted
 * through LiveData. performLogin creates an account from the stored email and password under the
 * OTHER provider, and auth errors also post the ERROR state.
 */
package com.yandex.passport.internal.ui.social.gimap;

import androidx.lifecycle.LiveData;

import com.yandex.passport.api.PassportAccountProvider;
import com.yandex.passport.common.exception.CommonException;
import com.yandex.passport.internal.account.LoginController;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AnalyticsFromValue;
import com.yandex.passport.internal.analytics.EventReporter;
import com.yandex.passport.internal.core.accounts.AccountException;
import com.yandex.passport.internal.network.exception.NetworkException;
import com.yandex.passport.internal.ui.UiError;
import com.yandex.passport.internal.ui.util.SingleLiveEvent;
import com.yandex.passport.legacy.Preconditions;
import com.yandex.passport.legacy.lx.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

public class GimapAuthViewModel extends BaseGimapViewModel {
    /**
     * Observed through getLoginResult.
     */
    private final SingleLiveEvent<GimapScreen.GimapScreenState> loginResult = new SingleLiveEvent<>();
    private final LoginController loginController;

    public GimapAuthViewModel(GimapViewModel viewModel, EventReporter analytics, LoginController loginController) {
        super(viewModel, analytics);
        this.loginController = loginController;
    }

    private void login(String email) {
        try {
            // The domain lookup is tried first, and the server is asked only when it yields no
            // type.
            LoginType loginType = LoginType.fromDomain(AuthProperties.domainOf(email));
            if (loginType == null) {
                loginType = loginController.detectLoginType(viewModel.getEnvironment(), email);
            }
            // OTHER means no dedicated flow exists, so the user must enter the server settings
            // manually.
            if (loginType != LoginType.OTHER) {
                viewModel.startLoginWithType(email, loginType);
            } else {
                loginResult.postValue(GimapScreen.GimapScreenState.LOGIN);
            }
        } catch (IOException e) {
            analytics.reportError(e);
            // The "network error" code is what BaseGimapFragment checks for to show the
            // network-failure message.
            getErrors().postValue(new UiError("network error", e));
        } catch (Throwable e) {
            analytics.reportError(e);
            getErrors().postValue(new UiError(ErrorType.UNKNOWN_ERROR.code, e));
        }
        // Reached on success and on every failure, because the catch blocks do not rethrow, so
        // loading is always cleared.
        getLoading().postValue(false);
    }

    public LiveData<GimapScreen.GimapScreenState> getLoginResult() {
        return loginResult;
    }

    @Override
    protected MasterAccount performLogin(AuthProperties properties) throws IOException, JSONException, NetworkException, CommonException, AccountException {
        // Email and password must already be set in the properties, or checkNotNull fails before
        // any network call.
        return loginController.createAccount(
                properties.getEnvironment(),
                Preconditions.checkNotNull(properties.getEmail()),
                Preconditions.checkNotNull(properties.getPassword()),
                PassportAccountProvider.OTHER,
                AnalyticsFromValue.Companion.gimapLogin()
        );
    }

    @Override
    protected void handleAuthError(ErrorType errorType) {
        super.handleAuthError(errorType);
        loginResult.postValue(GimapScreen.GimapScreenState.ERROR);
    }

    public void startLogin(String email) {
        // Loading is set to true here, and login clears it when the task finishes.
        getLoading().postValue(true);
        addCanceller(AsyncTask.create(() -> login(email)));
    }
}
