package com.yandex.passport.internal.account;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;

import com.yandex.passport.api.Uid;
import com.yandex.passport.common.account.MasterToken;
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider;
import com.yandex.passport.internal.entities.UserInfo;

/**
 * An account stored in this app (in Android's AccountManager); in Java, so Kotlin reads both {@code uid} and {@code getUid()}.
 * A screen keeps it in its saved state.
 */
public interface MasterAccount extends Parcelable {
    Uid getUid();

    String getAccountName();

    MasterToken getMasterToken();

    /** Its owner's first name, if known. */
    String getShortName();

    /** The service it signs in through, as the backend names it ("other": a mailbox on its own servers), if any. */
    @Nullable
    String getSocialProviderCode();

    android.accounts.Account getAndroidAccount();

    /** What the API gives of the account. */
    Account toAccount();

    /** The name it is shown under: its display name, else its login. */
    String getDisplayName();

    /** What to call the account: its display name, else its name. */
    String getPrimaryDisplayName();

    /** The line under the name: the login, where it is not the name already. */
    @Nullable
    default String getSecondaryDisplayName() {
        String login = getLogin();
        return login.equals(getPrimaryDisplayName()) ? null : login;
    }

    @Nullable
    String getAvatarUrl();

    /** The avatar is the default picture. */
    boolean isAvatarPlaceholder();

    /** Its kind, by its primary alias (null: a kind not known here). */
    com.yandex.passport.api.AccountType getAccountType();

    /** What the backend last told about the account. */
    UserInfo getInfo();

    /** Its login, or else the name it is stored under. */
    default String getLogin() {
        String login = getInfo().getLogin();
        return login != null ? login : getAccountName();
    }

    /** Its primary alias type (1 a full account, 5 lite, 6 social, 10 phonish, ...). */
    default int getAuthType() {
        return getInfo().getAlias();
    }

    default boolean isPhonish() {
        return getAuthType() == 10;
    }

    default boolean getHasPhoneNumber() {
        return getInfo().getPhone() != null;
    }

    default boolean isPhoneBound() {
        return getHasPhoneNumber();
    }

    default boolean isPhoneConfirmed() {
        return getHasPhoneNumber();
    }

    /** A one-time code the account still has to confirm its sign-in with (empty: none). */
    default String getOtpCode() {
        return "";
    }

    /** An account put in a Bundle by its uid, found again among the stored accounts. */
    final class Factory {
        public static final String KEY_UID = "master-account-uid";

        private Factory() {
        }

        public static void toBundle(Bundle bundle, MasterAccount account) {
            bundle.putParcelable(KEY_UID, account.getUid());
        }

        @Nullable
        public static MasterAccount fromBundle(Bundle bundle) {
            Uid uid = bundle.getParcelable(KEY_UID);
            if (uid == null) return null;
            return PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
                    .getAccountsRetriever().retrieve().getMasterAccount(uid);
        }
    }
}
