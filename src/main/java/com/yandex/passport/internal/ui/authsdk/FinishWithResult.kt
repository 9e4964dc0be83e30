/*
 * Final step of the chain: it holds an AuthSdkResult, gives it to the presenter on execute and
 * returns null so no further step runs. Its parcel holds only the result's own fields.
 */
package com.yandex.passport.internal.ui.authsdk

import android.os.Parcel
import android.os.Parcelable

internal class FinishWithResult(private val result: AuthSdkResult) : AuthSdkStep() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FinishWithResult> = object : Parcelable.Creator<FinishWithResult> {
            // Reads back exactly what writeToParcel wrote, the result's fields with no header of
            // its own.
            override fun createFromParcel(source: Parcel) = FinishWithResult(AuthSdkResult.CREATOR.createFromParcel(source))
            override fun newArray(size: Int) = arrayOfNulls<FinishWithResult>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        result.writeToParcel(dest, flags)
    }

    override fun execute(presenter: AuthSdkPresenter): AuthSdkStep? {
        presenter.finishWithResult(result)
        return null
    }
}
