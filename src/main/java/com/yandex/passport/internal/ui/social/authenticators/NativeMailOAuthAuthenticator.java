/*
 * Signs in with a mail account through a native app started by a ready-made intent. The result
 * must carry a social-token extra and may carry an application-id. On a background AsyncTask the
 * pair is exchanged through LoginController for a MasterAccount, which goes to onAccountFetched,
 * while failures go to onError. Other results are handled in turn: result code 100 only clears the
 * busy state, a Throwable in the exception extra is reported as an error, and anything else
 * cancels.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.LoginController;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.legacy.lx.AsyncTask;

/**
 * Mail oauth via native app
 */
public class NativeMailOAuthAuthenticator extends BaseLoginAuthenticator {

    private static final int REQUEST_CODE_NATIVE_MAIL = 102;

    private final LoginController accountFetcher;

    /**
     * Intent for the native mail app, supplied by the caller.
     */
    private final Intent nativeIntent;

    public NativeMailOAuthAuthenticator(Intent nativeIntent,
                                        LoginProperties loginProperties,
                                        AccountConfiguration accountConfiguration,
                                        LoginController accountFetcher,
                                        AuthAnalytics authAnalytics,
                                        Bundle savedInstanceState,
                                        boolean browserAutoLogin) {
        super(loginProperties, accountConfiguration, authAnalytics, savedInstanceState, browserAutoLogin);
        this.nativeIntent = nativeIntent;
        this.accountFetcher = accountFetcher;
    }

    /**
     * Returns the caller's intent unchanged. The context the launcher supplies is not used.
     */
    private Intent createNativeIntent(Context context) throws Exception {
        return nativeIntent;
    }

    /**
     * Unlike the browser and WebView mail flows, this exchange uses the token and application id
     * instead of a task id. It also passes the analytics request id.
     */
    private MasterAccount fetchAccount(String socialToken, String applicationId) throws Exception {
        return accountFetcher.fetchMasterAccountWithToken(
                loginProperties.getFilter().getEnvironment(),
                socialToken, applicationId,
                authAnalytics.getAnalyticsFromValue(),
                authAnalytics.getRequestId()
        );
    }

    private void handleSocialToken(String socialToken, String applicationId) {
        addDisposable(
                AsyncTask.fromCallable(() -> NativeMailOAuthAuthenticator.this.fetchAccount(socialToken, applicationId))
                        .start()
                        .subscribe(NativeMailOAuthAuthenticator.this::onAccountFetched, NativeMailOAuthAuthenticator.this::onError)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_NATIVE_MAIL) {

            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    onError(new RuntimeException("Intent data null"));
                    return;
                }

                String socialToken = data.getStringExtra("social-token");
                if (socialToken == null) {
                    onError(new RuntimeException("Social token null"));
                    return;
                }

                // The application id may be null and is passed through unchecked.
                handleSocialToken(socialToken, data.getStringExtra("application-id"));

            } else if (resultCode == 100) {
                // Result code 100 leaves the flow open: it only clears the busy state and reports
                // no cancel or error.
                getBusyState().setValue(false);
            } else if (data != null && data.getSerializableExtra("exception") != null) {
                // The serialized exception is delivered as the error; a value that is not a
                // Throwable fails the cast.
                onError((Throwable) data.getSerializableExtra("exception"));
            } else {
                onCancel();
            }
        }
    }

    @Override
    protected void launchAuthFlow() {
        super.launchAuthFlow();
        startLauncher(new ActivityLauncher(this::createNativeIntent, REQUEST_CODE_NATIVE_MAIL));
    }

    @Override
    protected String getAuthMethodName() {
        return "native_mail_oauth";
    }

}
