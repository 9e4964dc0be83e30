/*
 * Signs in with a mail login and password entered on MailPasswordLoginActivity. launchAuthFlow
 * starts that activity with the uid of the given account, or with null when none was given. On
 * RESULT_OK the returned extras carry a Uid. The code looks that Uid up in the current local
 * accounts snapshot through AccountsRetriever and passes any account it finds to onAccountFetched.
 * Missing data or missing extras are errors, and any other result cancels.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.core.accounts.AccountsRetriever;
import com.yandex.passport.api.Uid;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.internal.ui.social.MailPasswordLoginActivity;

public class MailPasswordAuthenticator extends BaseLoginAuthenticator {

    /**
     * Request code that routes the login screen's result back in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 103;

    private final AccountsRetriever accountFetcher;

    @Nullable
    private final MasterAccount masterAccount;

    public MailPasswordAuthenticator(
            LoginProperties loginProperties,
            AccountConfiguration accountConfiguration,
            AccountsRetriever accountFetcher,
            @Nullable MasterAccount masterAccount,
            AuthAnalytics authAnalytics,
            Bundle savedInstanceState,
            boolean browserAutoLogin
    ) {
        super(loginProperties, accountConfiguration, authAnalytics, savedInstanceState, browserAutoLogin);
        this.accountFetcher = accountFetcher;
        this.masterAccount = masterAccount;
    }

    private Intent createLoginIntent(Context context) throws Exception {
        return MailPasswordLoginActivity.createIntent(context, loginProperties, masterAccount == null ? null : masterAccount.getUid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LOGIN) {

            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    onError(new RuntimeException("Intent data null"));
                    return;
                }

                Bundle extras = data.getExtras();
                if (extras == null) {
                    onError(new RuntimeException("No extras in bundle"));
                    return;
                }
                // The uid comes from the extras the login activity returned. It is resolved
                // against accounts already stored locally, not fetched through a LoginController.
                Uid uid = Uid.Companion.from(extras);
                // This local variable shadows the masterAccount field. The field is used only when
                // building the login intent.
                MasterAccount masterAccount = accountFetcher.getAccountsSnapshot().getMasterAccount(uid);
                // Only an account present in the snapshot is passed on; otherwise no callback
                // runs.
                if (masterAccount != null) {
                    onAccountFetched(masterAccount);
                }

            } else { // canceled
                onCancel();
            }
        }
    }

    @Override
    protected void launchAuthFlow() {
        super.launchAuthFlow();
        startLauncher(new ActivityLauncher(this::createLoginIntent, REQUEST_CODE_LOGIN));
    }

    @Override
    protected String getAuthMethodName() {
        return "native_mail_password";
    }
}
