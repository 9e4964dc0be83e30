/*
 * Signs in with a mail account through an external browser. launchAuthFlow opens a backend auth
 * URL built from the analytics source, request id and params, plus the app's redirect prefix. When
 * the browser returns RESULT_OK with data, the code reads the task_id query parameter of the
 * returned URI. On a background AsyncTask it exchanges that id through LoginController for a
 * MasterAccount, which goes to onAccountFetched, while failures go to onError. A missing task_id
 * is an error, and any other result cancels.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.Environment;
import com.yandex.passport.internal.account.LoginController;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.network.client.ClientChooser;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.internal.ui.browser.BrowserHelper;
import com.yandex.passport.legacy.lx.AsyncTask;

/**
 * Mail oauth via browser
 */
public class BrowserMailAuthenticator extends BaseLoginAuthenticator {

    /**
     * Request code that ties the browser result back to this flow in onActivityResult.
     */
    private static final int REQUEST_CODE_BROWSER_MAIL = 101;

    private final LoginController accountFetcher;

    private final ClientChooser clientChooser;

    public BrowserMailAuthenticator(
            LoginProperties loginProperties,
            AccountConfiguration accountConfiguration,
            LoginController accountFetcher,
            ClientChooser clientChooser,
            AuthAnalytics authAnalytics,
            Bundle savedInstanceState,
            boolean browserAutoLogin
    ) {
        super(
                loginProperties,
                accountConfiguration,
                authAnalytics,
                savedInstanceState,
                browserAutoLogin
        );
        this.accountFetcher = accountFetcher;
        this.clientChooser = clientChooser;
    }

    /**
     * Runs off the main thread from handleTaskId. Any exception thrown here reaches onError
     * through the subscription.
     */
    private MasterAccount fetchAccount(String taskId) throws Exception {
        return accountFetcher.fetchMasterAccount(
                loginProperties.getFilter().getEnvironment(),
                taskId,
                authAnalytics.getAnalyticsFromValue()
        );
    }

    private Intent createBrowserIntent(Context context) throws Exception {
        Environment environment = loginProperties.getFilter().getEnvironment();
        String redirectPrefix = BrowserHelper.getSocialRedirectPrefix(context);

        String url = clientChooser.getBackendClient(environment)
                .buildAuthUrl(
                        authAnalytics.getSource(),
                        redirectPrefix,
                        authAnalytics.getRequestId(),
                        authAnalytics.getAnalyticsParams());

        return BrowserHelper.createBrowserIntent(context, Uri.parse(url), null, false);
    }

    private void handleTaskId(String taskId) {
        // A redirect without task_id cannot be exchanged for an account, so it is reported as an
        // error rather than a cancel.
        if (taskId == null) {
            onError(new RuntimeException("task_id not found"));
            return;
        }

        // The background fetch is registered with the inherited addDisposable. Success is
        // delivered to onAccountFetched and failure to onError.
        addDisposable(AsyncTask.fromCallable(() -> BrowserMailAuthenticator.this.fetchAccount(taskId))
                .start()
                .subscribe(BrowserMailAuthenticator.this::onAccountFetched, BrowserMailAuthenticator.this::onError)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BROWSER_MAIL) {

            // A null data counts as a cancel, as does any result code other than RESULT_OK.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String taskId = data.getData().getQueryParameter("task_id");
                handleTaskId(taskId);
            } else {
                onCancel();
            }
        }
    }

    @Override
    public void launchAuthFlow() {
        super.launchAuthFlow();
        startLauncher(new ActivityLauncher(this::createBrowserIntent, REQUEST_CODE_BROWSER_MAIL));
    }

    @Override
    protected String getAuthMethodName() {
        return "browser_mail";
    }

}
