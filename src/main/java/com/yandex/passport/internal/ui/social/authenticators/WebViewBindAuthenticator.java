/*
 * Binds a social account to an existing account inside a WebView rather than an external browser.
 * launchAuthFlow opens WebViewActivity with a BIND_SOCIAL_WEB case built from the session
 * analytics and the account uid. RESULT_OK links the stored account, and any other result cancels.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.internal.ui.webview.WebViewActivity;
import com.yandex.passport.internal.ui.webview.webcases.BindSocialCase;
import com.yandex.passport.internal.ui.webview.webcases.WebCaseType;

public class WebViewBindAuthenticator extends BaseSocialAuthenticator {

    /**
     * Request code for the WebView bind screen. It is matched in onActivityResult after the base
     * class has reported the result.
     */
    private static final int REQUEST_CODE_WEBVIEW_BIND = 106;

    public WebViewBindAuthenticator(
            LoginProperties loginProperties,
            AccountConfiguration accountConfiguration,
            AuthAnalytics authAnalytics,
            MasterAccount masterAccount,
            Bundle savedInstanceState
    ) {
        super(loginProperties, accountConfiguration, authAnalytics, masterAccount, savedInstanceState);
    }

    private Intent createWebViewIntent(Context context) throws Exception {
        // Environment and theme come from the login properties. The uid comes from the base class,
        // which derives it from masterAccount.
        return WebViewActivity.createIntent(loginProperties.getFilter().getEnvironment(),
                context, loginProperties.getTheme(), WebCaseType.BIND_SOCIAL_WEB, BindSocialCase.Companion.createCase(authAnalytics, accountUid));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_WEBVIEW_BIND) {

            if (resultCode == Activity.RESULT_OK) {
                // Nothing is read from the result data. Success alone triggers linking of the
                // account given at construction.
                linkAccount();
            } else {
                onCancel();
            }
        }
    }

    @Override
    protected void launchAuthFlow() {
        super.launchAuthFlow();
        startLauncher(new ActivityLauncher(this::createWebViewIntent, REQUEST_CODE_WEBVIEW_BIND));
    }

}
