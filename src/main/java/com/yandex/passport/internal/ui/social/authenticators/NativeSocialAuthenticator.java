/*
 * Signs in through a native social app and then finishes the login in a WebView. The first step
 * launches the caller's intent. Its RESULT_OK must carry a social-token extra and may carry an
 * application-id, and both are handed to a NATIVE_SOCIAL_AUTH WebView case. The WebView's
 * RESULT_OK is parsed into a uid. The account for that uid is then fetched on a background
 * AsyncTask and passed to onAccountFetched, with failures going to onError. The WebView step is
 * started only from the first step's successful result, and each step has its own cancel path.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yandex.passport.common.account.AccountUid;
import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.LoginController;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AnalyticsFromValue;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.internal.ui.webview.WebViewActivity;
import com.yandex.passport.internal.ui.webview.webcases.NativeSocialCase;
import com.yandex.passport.internal.ui.webview.webcases.WebCaseType;
import com.yandex.passport.legacy.lx.AsyncTask;

/**
 * Native app oauth
 */
public class NativeSocialAuthenticator extends BaseLoginAuthenticator {

    /**
     * Shares the value 102 with NativeMailOAuthAuthenticator. Within this class it only needs to
     * differ from REQUEST_CODE_SOCIAL_WEB.
     */
    private static final int REQUEST_CODE_NATIVE_SOCIAL = 102;
    /**
     * Request code for the second step, the WebView.
     */
    private static final int REQUEST_CODE_SOCIAL_WEB = 104;

    private final LoginController accountFetcher;

    private final Intent nativeIntent;

    public NativeSocialAuthenticator(Intent nativeIntent,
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

    private Intent createNativeIntent(Context context) throws Exception {
        return nativeIntent;
    }

    /**
     * Looks the account up by uid using default analytics tagged with the login source, not this
     * session's AuthAnalytics. The last argument is passed as null.
     */
    private MasterAccount fetchAccountFromResult(AccountUid uid) throws Exception {
        return accountFetcher.fetchMasterAccountByUid(
                loginProperties.getFilter().getEnvironment(),
                uid,
                AnalyticsFromValue.Companion.getDefault()
                        .withRequestSource(loginProperties.getSource()),
                null);
    }

    /**
     * Wraps the token and application id in a NativeSocialCase built with this session's
     * analytics. The environment and theme come from the login properties.
     */
    private Intent createSocialWebIntent(String socialToken, String applicationId, Context context) throws Exception {
        return WebViewActivity.createIntent(
                loginProperties.getFilter().getEnvironment(),
                context,
                loginProperties.getTheme(),
                WebCaseType.NATIVE_SOCIAL_AUTH, NativeSocialCase.Companion.createCase(authAnalytics, socialToken, applicationId));
    }

    private void fetchAccountAsync(AccountUid uid) {
        addDisposable(
                AsyncTask.fromCallable(() -> NativeSocialAuthenticator.this.fetchAccountFromResult(uid))
                        .start()
                        .subscribe(NativeSocialAuthenticator.this::onAccountFetched, NativeSocialAuthenticator.this::onError)
        );
    }

    private void launchSocialWebView(String socialToken, String applicationId) {
        // The lambda captures the token and application id, and they are used when the launcher
        // builds the intent.
        startLauncher(new ActivityLauncher(context -> createSocialWebIntent(socialToken, applicationId, context), REQUEST_CODE_SOCIAL_WEB));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_NATIVE_SOCIAL) {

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

                // A successful native step does not finish sign-in. It starts the WebView step
                // instead.
                launchSocialWebView(socialToken, data.getStringExtra("application-id"));
            } else if (resultCode == 100) {
                // As in the native mail flow, result code 100 only clears the busy state and
                // reports neither a cancel nor an error.
                getBusyState().setValue(false);
            } else if (data != null && data.getSerializableExtra("exception") != null) {
                onError((Throwable) data.getSerializableExtra("exception"));
            } else {
                onCancel();
            }

        } else if (requestCode == REQUEST_CODE_SOCIAL_WEB) {

            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    onError(new RuntimeException("Intent data null"));
                    return;
                }

                // NativeSocialCase parses the uid from the WebView result, and the uid is
                // converted to AccountUid before the background lookup.
                fetchAccountAsync(AccountUid.from(NativeSocialCase.Companion.parseUid(data)));
            } else {
                // Any non-OK WebView result cancels, including code 100, which the first step
                // treats specially.
                onCancel();
            }
        }
    }

    @Override
    protected void launchAuthFlow() {
        super.launchAuthFlow();
        startLauncher(new ActivityLauncher(this::createNativeIntent, REQUEST_CODE_NATIVE_SOCIAL));
    }

    @Override
    protected String getAuthMethodName() {
        return "native_social";
    }

}
