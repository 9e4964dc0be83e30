/*
 * Binds a social account to the existing account through an external browser. launchAuthFlow makes
 * a random token. The launcher then builds a backend bind URL from the source, the app's social
 * redirect prefix, the account uid and a Sha256Base64 hash of that token, and opens the URL in a
 * browser. The browser's result is matched by request code: RESULT_OK links the account, and any
 * other result code cancels.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.Environment;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.network.client.ClientChooser;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.internal.ui.browser.BrowserHelper;
import com.yandex.passport.internal.util.RandomStrings;
import com.yandex.passport.legacy.Sha256Base64;

/**
 * Bind social app via browser
 */
public class BrowserBindAuthenticator extends BaseSocialAuthenticator {

    /**
     * Distinguishes the browser bind result from other activity results that reach
     * onActivityResult.
     */
    private static final int REQUEST_CODE_BROWSER_BIND = 107;

    private final ClientChooser clientChooser;

    public BrowserBindAuthenticator(
            LoginProperties loginProperties,
            AccountConfiguration accountConfiguration,
            ClientChooser clientChooser,
            AuthAnalytics authAnalytics,
            MasterAccount masterAccount,
            Bundle savedInstanceState
    ) {
        super(loginProperties, accountConfiguration, authAnalytics, masterAccount, savedInstanceState);
        this.clientChooser = clientChooser;
    }

    private Intent createBrowserIntent(String socialToken, Context context) throws Exception {
        Environment environment = loginProperties.getFilter().getEnvironment();
        // The redirect prefix needs a Context, which the launcher supplies only when it builds the
        // intent, so the URL is built inside that callback.
        String redirectPrefix = BrowserHelper.getSocialRedirectPrefix(context);

        String url = clientChooser.getBackendClient(environment)
                .buildBindUrl(
                        authAnalytics.getSource(),
                        redirectPrefix,
                        accountUid.getValue(),
                        Sha256Base64.hash(socialToken)
                );

        return BrowserHelper.createBrowserIntent(context, Uri.parse(url), null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs first for every result, so analytics record it even when the request code belongs
        // to another flow.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BROWSER_BIND) {

            if (resultCode == Activity.RESULT_OK) {
                linkAccount();
            } else {
                onCancel();
            }
        }
    }

    @Override
    public void launchAuthFlow() {
        super.launchAuthFlow();

        // The lambda captures the token, and only its hash goes into the URL.
        String socialToken = RandomStrings.generate();
        startLauncher(new ActivityLauncher(context -> createBrowserIntent(socialToken, context), REQUEST_CODE_BROWSER_BIND));
    }

}
