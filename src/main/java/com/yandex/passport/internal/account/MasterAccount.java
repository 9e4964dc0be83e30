package com.yandex.passport.internal.account;

import androidx.annotation.Nullable;
import com.yandex.passport.api.u0_2;
import com.yandex.passport.common.account.MasterToken;

/** An account stored in this app (in Android's AccountManager); in Java, so Kotlin reads both {@code uid} and {@code getUid()}. */
public interface MasterAccount {
    u0_2 getUid();

    String getAccountName();

    MasterToken getMasterToken();

    android.accounts.Account getAndroidAccount();

    /** What the API gives of the account. */
    Account toAccount();

    @Nullable
    String getDisplayName();

    @Nullable
    String getLogin();

    /** What to call the account: its display name, else its name. */
    String getPrimaryDisplayName();

    @Nullable
    String getAvatarUrl();

    /** The avatar is the default picture. */
    boolean isAvatarPlaceholder();

    /** Its kind, by its primary alias (null: a kind not known here). */
    com.yandex.passport.api.AccountType getAccountType();
}
