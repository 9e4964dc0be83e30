/*
 * For a chosen account, asks the backend which permissions the calling application requests and
 * chooses the next step. On success it returns a PermissionsStep; a CommonException is reported,
 * passed to the presenter as an account error and leads to an AccountErrorStep. IO, JSON and
 * network failures go to presenter.onError and end the chain with null. Only the account is
 * parcelled, so a restored step repeats the request.
 */
package com.yandex.passport.internal.ui.authsdk

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.backend.LanguageResolver
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import org.json.JSONException
import java.io.IOException

internal class MasterAccountAuthStep(override val masterAccount: MasterAccount) : AuthSdkStep() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MasterAccountAuthStep> = object : Parcelable.Creator<MasterAccountAuthStep> {
            // Read with this class's class loader; the !! makes a parcel without an account fail
            // at restore time.
            override fun createFromParcel(source: Parcel) = MasterAccountAuthStep(source.readParcelable(MasterAccountAuthStep::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<MasterAccountAuthStep>(size)
        }
    }

    override fun execute(presenter: AuthSdkPresenter): AuthSdkStep? {
        return try {
            // The language is resolved from the account's environment, with null passed as the
            // second parameter.
            val language = LanguageResolver.resolve(
                presenter.suggestedLanguageUseCase,
                SuggestedLanguageUseCase.Params(
                    masterAccount.uid.environment,
                    null
                )
            )

            // The account's master token authorizes the call; client id, scopes, response type,
            // caller fingerprint, caller app id and turbo app identifier all come from the
            // presenter's properties.
            val permissionsResult: ExternalApplicationPermissionsResult = presenter.client
                .getExternalApplicationPermissions(
                    masterAccount.masterToken,
                    presenter.properties.clientId,
                    presenter.properties.scopes,
                    language,
                    presenter.properties.responseType,
                    presenter.properties.callerFingerprint,
                    presenter.properties.callerAppId,
                    presenter.properties.turboAppIdentifier
                )

            PermissionsStep(permissionsResult, masterAccount)

        } catch (e: CommonException) {
            // The error is reported and the presenter notified before the AccountErrorStep is
            // returned for the uid.
            presenter.eventReporter.reportAccountError(masterAccount, ReportEvent.AUTH_SDK_NATIVE)
            presenter.onAccountError(masterAccount.uid)
            AccountErrorStep(masterAccount.uid, true)

        } catch (e: IOException) {
            // These three failures share one path: the presenter gets the exception and the
            // account, and null stops the chain.
            presenter.onError(e, masterAccount)
            null

        } catch (e: JSONException) {
            presenter.onError(e, masterAccount)
            null

        } catch (e: NetworkException) {
            presenter.onError(e, masterAccount)
            null
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(masterAccount, flags)
    }
}
