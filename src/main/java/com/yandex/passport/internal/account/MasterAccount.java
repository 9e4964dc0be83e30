package com.yandex.passport.internal.account;

import android.os.Parcelable;

import com.yandex.passport.api.u0_2;
import com.yandex.passport.common.account.MasterToken;

/**
 * An account stored in this app (in Android's AccountManager); in Java, so Kotlin reads both {@code uid} and {@code getUid()}.
 * A screen keeps it in its saved state.
 */
public interface MasterAccount extends Parcelable {
    u0_2 getUid();

    String getAccountName();

    MasterToken getMasterToken();

    /** Its login on the backend, if it has one. */
    String getLogin();

    /** The name it is shown under. */
    String getDisplayName();

    /** Its owner's first name, if known. */
    String getShortName();

    android.accounts.Account getAndroidAccount();

    /** What the API gives of the account. */
    Account toAccount();
}
