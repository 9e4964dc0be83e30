/*
 * Signs in with a mail account through OAuth in a WebView. launchAuthFlow opens WebViewActivity
 * with a MAIL_OAUTH case. On RESULT_OK the intent is turned into an AuthCallbackResult, and the
 * task_id query parameter of its URL is exchanged on a background AsyncTask through
 * LoginController for a MasterAccount. The account goes to onAccountFetched and failures go to
 * onError. RESULT_CANCELED cancels, and any other result code is ignored.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.LoginController;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.entities.AuthCallbackResult;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.internal.ui.webview.WebViewActivity;
import com.yandex.passport.internal.ui.webview.webcases.MailOAuthCase;
import com.yandex.passport.internal.ui.webview.webcases.WebCaseType;
import com.yandex.passport.legacy.lx.AsyncTask;

public class WebViewMailAuthenticator extends BaseLoginAuthenticator {

    /**
     * Request code that routes the WebView result back to this authenticator.
     */
    private static final int REQUEST_CODE_WEBVIEW_MAIL = 100;

    private final LoginController accountFetcher;

    public WebViewMailAuthenticator(LoginProperties loginProperties,
                                    AccountConfiguration accountConfiguration,
                                    LoginController accountFetcher,
                                    AuthAnalytics authAnalytics,
                                    Bundle savedInstanceState,
                                    boolean browserAutoLogin) {
        super(loginProperties, accountConfiguration, authAnalytics, savedInstanceState, browserAutoLogin);
        this.accountFetcher = accountFetcher;
    }

    private Intent createWebViewIntent(Context context) throws Exception {
        return WebViewActivity.createIntent(loginProperties.getFilter().getEnvironment(), context,
                loginProperties.getTheme(), WebCaseType.MAIL_OAUTH, MailOAuthCase.Companion.createCase(authAnalytics));
    }

    /**
     * Does the same task id exchange as the browser mail flow, with analytics taken from this
     * session.
     */
    private MasterAccount fetchAccount(String taskId) throws Exception {
        return accountFetcher.fetchMasterAccount(loginProperties.getFilter().getEnvironment(),
                taskId, authAnalytics.getAnalyticsFromValue());
    }

    private void handleOAuthResult(AuthCallbackResult result) {
        // The callback URL is parsed: for example, a URL ending in ?task_id=abc yields abc.
        // Without the parameter, getQueryParameter returns null.
        String taskId = Uri.parse(result.getUrl()).getQueryParameter("task_id");
        if (taskId == null) {
            onError(new RuntimeException("task_id not found"));
            return;
        }

        // Runs the exchange off the main thread and registers the subscription with the inherited
        // addDisposable.
        addDisposable(AsyncTask.fromCallable(() -> WebViewMailAuthenticator.this.fetchAccount(taskId))
                .start()
                .subscribe(WebViewMailAuthenticator.this::onAccountFetched, WebViewMailAuthenticator.this::onError)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_WEBVIEW_MAIL) {

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is passed straight to AuthCallbackResult with no null check
                // here.
                handleOAuthResult(AuthCallbackResult.Companion.fromIntent(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Only an explicit RESULT_CANCELED cancels. Other non-OK codes end the flow
                // without any callback.
                onCancel();
            }
        }
    }

    @Override
    public void launchAuthFlow() {
        super.launchAuthFlow();
        startLauncher(new ActivityLauncher(this::createWebViewIntent, REQUEST_CODE_WEBVIEW_MAIL));
    }

    @Override
    protected String getAuthMethodName() {
        return "webview_mail";
    }

}
