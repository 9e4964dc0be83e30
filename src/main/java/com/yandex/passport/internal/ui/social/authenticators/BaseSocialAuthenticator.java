/*
 * Adds social-auth analytics to the shared authenticator lifecycle and holds the account being
 * linked. Each lifecycle override first reports an event through the inherited socialAuthAnalytics
 * and then delegates to the superclass, so the event is logged before the base behavior runs.
 * Subclasses start their own screens. On success they call linkAccount, which logs the link and
 * then finishes linking with the stored account.
 */
package com.yandex.passport.internal.ui.social.authenticators;

import android.content.Intent;
import android.os.Bundle;

import com.yandex.passport.common.account.AccountUid;
import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.analytics.AuthAnalytics;
import com.yandex.passport.internal.properties.LoginProperties;
import com.yandex.passport.internal.ui.base.ActivityLauncher;
import com.yandex.passport.legacy.LegacyAccountMapper;

public abstract class BaseSocialAuthenticator extends BaseAuthenticator {

    protected final MasterAccount masterAccount;
    /**
     * Derived once from masterAccount in the constructor, so subclasses can put the uid into bind
     * URLs and web cases without converting it again.
     */
    protected final AccountUid accountUid;

    BaseSocialAuthenticator(
            LoginProperties loginProperties,
            AccountConfiguration accountConfiguration,
            AuthAnalytics authAnalytics,
            MasterAccount masterAccount,
            Bundle savedInstanceState
    ) {
        super(loginProperties, accountConfiguration, authAnalytics, savedInstanceState, false);
        this.masterAccount = masterAccount;
        // masterAccount must be non-null here, because its uid is read during construction.
        accountUid = LegacyAccountMapper.toAccountUid(masterAccount.getUid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        socialAuthAnalytics.reportActivityResult(authAnalytics, requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCancel() {
        socialAuthAnalytics.reportCancel(authAnalytics);
        super.onCancel();
    }

    @Override
    protected void onError(Throwable error) {
        socialAuthAnalytics.reportError(authAnalytics, error);
        super.onError(error);
    }

    @Override
    protected void launchAuthFlow() {
        socialAuthAnalytics.reportStart(authAnalytics);
        super.launchAuthFlow();
    }

    @Override
    protected void startLauncher(ActivityLauncher launcher) {
        socialAuthAnalytics.reportStartLauncher(authAnalytics, launcher.getRequestCode());
        super.startLauncher(launcher);
    }

    /**
     * Package-private entry point for subclasses once the bind screen reports success. The link is
     * reported to analytics before finishLinking runs.
     */
    void linkAccount() {
        socialAuthAnalytics.reportLink(authAnalytics, masterAccount);
        finishLinking(masterAccount);
    }
}
