package com.yandex.passport.internal.ui.authsdk

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.Uid
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult

/** A step of the auth-SDK screen, run off the main thread ([execute]); it is kept in the screen's saved state. */
internal abstract class AuthSdkStep : Parcelable {
    /** The account the step is for, if any. */
    open val masterAccount: MasterAccount? get() = null

    /** Does the step and gives the next one; null: the screen waits for its user. */
    abstract fun execute(presenter: AuthSdkPresenter): AuthSdkStep?

    override fun describeContents() = 0
}

/**
 * The application's permissions for [masterAccount]: shown for the user to accept unless all were
 * granted before or the user [accepted], then the token or code is issued.
 */
internal class PermissionsStep(
    private val permissionsResult: ExternalApplicationPermissionsResult,
    override val masterAccount: MasterAccount,
    private val accepted: Boolean = false,
) : AuthSdkStep() {
    companion object {
        /** The permissions are asked again after a restore: their request is not kept. */
        @JvmField
        val CREATOR: Parcelable.Creator<AuthSdkStep> = object : Parcelable.Creator<AuthSdkStep> {
            override fun createFromParcel(source: Parcel) =
                MasterAccountAuthStep(source.readParcelable(MasterAccountAuthStep::class.java.classLoader)!!)

            override fun newArray(size: Int) = arrayOfNulls<AuthSdkStep>(size)
        }
    }

    fun accept() = PermissionsStep(permissionsResult, masterAccount, true)

    override fun execute(presenter: AuthSdkPresenter): AuthSdkStep? {
        if (!accepted && permissionsResult.requireUserConfirm) {
            presenter.showPermissions(permissionsResult, masterAccount)
            return null
        }
        return try {
            FinishWithResult(AuthSdkResult(presenter.client.createLoginSdkToken(masterAccount.masterToken, permissionsResult.requestId), masterAccount.uid))
        } catch (e: CommonException) {
            presenter.onAccountError(masterAccount.uid)
            AccountErrorStep(masterAccount.uid, true)
        } catch (e: Exception) {
            presenter.onError(e, masterAccount)
            null
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(masterAccount, flags)
    }
}

/** The account [uid] cannot be used (its token was refused): the user chooses another; giving that up closes the screen when [closeOnCancel]. */
internal class AccountErrorStep(private val uid: Uid, private val closeOnCancel: Boolean) : AuthSdkStep() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountErrorStep> = object : Parcelable.Creator<AccountErrorStep> {
            override fun createFromParcel(source: Parcel) = AccountErrorStep(Uid(Environment.valueOf(source.readString()!!), source.readLong()), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<AccountErrorStep>(size)
        }
    }

    override fun execute(presenter: AuthSdkPresenter): AuthSdkStep? {
        presenter.changeAccount(!closeOnCancel)
        return null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid.environment.name)
        dest.writeLong(uid.value)
        dest.writeInt(if (closeOnCancel) 1 else 0)
    }
}
