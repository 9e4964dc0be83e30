/*
 * Looks up the auth-SDK screen's views once and fills them: progress against content and error,
 * the application's icon loaded in the background, the account's login, and one text row per
 * requested scope.
 */
package com.yandex.passport.internal.ui.authsdk

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.yandex.passport.R
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.legacy.lx.AsyncTask

/** The views of the auth-SDK screen's layout (the redesign has no toolbar and shows the account's name). */
internal class AuthSdkViewHolder(view: View, private val newDesignOn: Boolean, private val imageLoadingClient: ImageLoadingClient) {
    /**
     * Both are nullable because findViewById returns null when the inflated layout lacks the id.
     */
    val toolbar: Toolbar? = view.findViewById(R.id.toolbar)
    val accountNameText: TextView? = view.findViewById(R.id.text_account_name)
    val titleText: TextView = view.findViewById(R.id.text_title)
    val contentLayout: View = view.findViewById(R.id.layout_content)
    val errorLayout: View = view.findViewById(R.id.layout_error)
    val errorText: TextView = view.findViewById(R.id.text_error)
    val nextButton: Button = view.findViewById(R.id.button_retry)
    val acceptButton: Button = view.findViewById(R.id.button_accept)
    val closeButton: Button = view.findViewById(R.id.button_cancel)
    private val progress: View = view.findViewById(R.id.progress)
    private val appIcon: ImageView = view.findViewById(R.id.image_app_icon)
    private val loginText: TextView = view.findViewById(R.id.text_login)
    private val scopesLayout: ViewGroup = view.findViewById(R.id.layout_scopes)

    /**
     * Progress replaces both the content and the error; hideProgress only hides the spinner, so a
     * caller must show one of those two layouts afterwards.
     */
    fun showProgress() {
        progress.visibility = View.VISIBLE
        contentLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    /** Loads the application's icon, for as long as [presenter] lives. */
    fun bindAppIcon(iconUrl: String?, presenter: AuthSdkPresenter) {
        iconUrl ?: return
        // The download runs off the main thread and is registered with the presenter so it can be
        // cancelled along with it.
        presenter.addCanceller(AsyncTask.create {
            val icon: Bitmap = imageLoadingClient.download(iconUrl).fetch()
            // post runs the update on the view's UI thread, since views must not be touched from
            // the worker thread.
            appIcon.post { appIcon.setImageBitmap(icon) }
        })
    }

    /** The account's login; the redesign shows its name instead (accountNameText). */
    fun bindAccount(login: String?, presenter: AuthSdkPresenter) {
        loginText.text = login
        // For example, login "user1" shows in the old design but stays hidden in the redesign; a
        // null login is hidden in both.
        loginText.visibility = if (newDesignOn || login == null) View.GONE else View.VISIBLE
    }

    /** The titles of the scopes asked, group by group. */
    fun bindScopes(scopes: List<ExternalApplicationPermissionsResult.ScopeGroup>) {
        // Cleared first so binding again does not append duplicate rows; groups are flattened, so
        // two groups of 2 and 1 scopes give 3 rows with no group headings.
        scopesLayout.removeAllViews()
        scopes.flatMap { it.scopes }.forEach { scope ->
            scopesLayout.addView(TextView(scopesLayout.context).apply { text = scope.title })
        }
    }
}
