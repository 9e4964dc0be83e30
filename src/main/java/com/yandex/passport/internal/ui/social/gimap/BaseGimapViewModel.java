/*
 * Base view model for the mail-server sign-in steps. It builds an AuthInteractor whose callbacks
 * route work back to this class and to the shared GimapViewModel. Login itself goes to the
 * subclass's performLogin, and auth errors go to handleAuthError, which reports them by default.
 * State updates are merged into the shared properties, a detected login type starts that typed
 * flow, and a successful login saves the account and then posts it as the signed-in account.
 */
package com.yandex.passport.internal.ui.social.gimap;

import com.yandex.passport.common.exception.CommonException;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.EventReporter;
import com.yandex.passport.internal.core.accounts.AccountException;
import com.yandex.passport.internal.interaction.AuthInteractor;
import com.yandex.passport.internal.network.exception.NetworkException;
import com.yandex.passport.internal.ui.base.BaseViewModel;

import java.io.IOException;

import org.json.JSONException;

public abstract class BaseGimapViewModel extends BaseViewModel {
    final GimapViewModel viewModel;
    final EventReporter analytics;

    public final AuthInteractor authInteractor;

    BaseGimapViewModel(GimapViewModel viewModel, EventReporter analytics) {
        this.viewModel = viewModel;
        this.analytics = analytics;
        // The interactor is passed through track before being stored.
        authInteractor = track(new AuthInteractor(new AuthInteractor.Callback() {
            private static AuthProperties applyCallback(GimapAuthState.Update callback, AuthProperties properties) {
                return properties.apply(callback);
            }

            @Override
            public MasterAccount performLogin(AuthProperties properties) throws IOException, JSONException, NetworkException, CommonException, AccountException {
                return BaseGimapViewModel.this.performLogin(properties);
            }

            @Override
            public void handleAuthError(ErrorType errorType) {
                BaseGimapViewModel.this.handleAuthError(errorType);
            }

            @Override
            public void onCallback(GimapAuthState.Update callback) {
                // The update is applied to whatever properties are current at merge time, not to a
                // copy captured earlier.
                viewModel.updateProperties(properties -> applyCallback(callback, properties));
            }

            @Override
            public void onLoginType(String email, LoginType loginType) {
                viewModel.startLoginWithType(email, loginType);
            }

            @Override
            public void onLoginSuccess(MasterAccount account, AuthProperties properties) {
                // The account is saved before it is posted, and postValue delivers it to observers
                // on the main thread.
                viewModel.saveAccount(account, properties);
                viewModel.getSignedInAccount().postValue(account);
            }

            @Override
            public void onError(Throwable e) {
                analytics.reportError(e);
            }
        }));
    }

    protected abstract MasterAccount performLogin(AuthProperties properties) throws IOException, JSONException, NetworkException, CommonException, AccountException;

    /**
     * Subclasses that override this should call super to keep error reporting.
     */
    protected void handleAuthError(ErrorType errorType) {
        analytics.reportAuthError(errorType);
    }
}
