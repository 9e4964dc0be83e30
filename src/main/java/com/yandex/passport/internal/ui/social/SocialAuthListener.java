/*
 * Defines the callback through which social authentication reports either a resolved account with
 * its configuration and auto-login flag, or a cancellation.
 */
package com.yandex.passport.internal.ui.social;

import androidx.annotation.NonNull;

import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.account.MasterAccount;

public interface SocialAuthListener {

    void onResult(
            boolean isNewAccount,
            @NonNull AccountConfiguration accountConfiguration,
            boolean allowAutoLogin,
            MasterAccount masterAccount
    );

    void onCancelled();

}
