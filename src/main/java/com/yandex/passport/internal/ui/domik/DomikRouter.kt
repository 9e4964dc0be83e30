package com.yandex.passport.internal.ui.domik

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.domik.captcha.CaptchaFragment
import com.yandex.passport.internal.ui.domik.identifier.IdentifierFragment
import com.yandex.passport.internal.ui.domik.lite.LiteAccountMessageSentFragment
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.smsauth.AuthBySmsFragment
import com.yandex.passport.internal.ui.domik.totp.TotpFragment

/**
 * Создаёт страницы с фрагментами для авторизации и регистрации и передаёт их в [CommonViewModel] для показа.
 */
internal class DomikRouter(private val commonViewModel: CommonViewModel) {
    fun showCaptcha(track: AuthTrack, captchaUrl: String) {
        val page = createCaptchaSlide(track, captchaUrl)
        // postValue can be called off the main thread. If several pages are posted before the main
        // thread runs, only the last one is delivered.
        commonViewModel.pages.postValue(page)
    }

    fun showIdentifierError(authTrack: AuthTrack, eventError: UiError) {
        val page = createIdentifierSlide(authTrack, eventError)
        commonViewModel.pages.postValue(page)
    }

    fun showLite(track: RegTrack, addToBackStack: Boolean = true) {
        val page = createLiteSlide(track, addToBackStack)
        commonViewModel.pages.postValue(page)
    }

    fun showPassword(authTrack: AuthTrack, addToBackStack: Boolean = true) {
        val page = createPasswordSlide(authTrack, null, addToBackStack)
        commonViewModel.pages.postValue(page)
    }

    fun showPasswordChangeable(authTrack: AuthTrack, isAccountChangingAllowed: Boolean) {
        val page = createPasswordChangeableSlide(authTrack, isAccountChangingAllowed)
        commonViewModel.pages.postValue(page)
    }

    fun showCaptchaWithPassword(authTrack: AuthTrack, captchaUrl: String) {
        val page = createCaptchaSlide(authTrack, captchaUrl)
        // A fresh password page with no error and back-stack flag true is attached as the captcha
        // page's previous page.
        page.setPrevious(createPasswordSlide(authTrack))
        commonViewModel.pages.postValue(page)
    }

    fun showPasswordError(authTrack: AuthTrack, errorCode: UiError) {
        val page = createPasswordErrorSlide(authTrack, errorCode)
        commonViewModel.pages.postValue(page)
    }

    fun showTotpWithPassword(authTrack: AuthTrack) {
        val page = createTotpSlide(authTrack)
        // As with captcha, the TOTP page gets a new error-free password page as its previous page.
        page.setPrevious(createPasswordSlide(authTrack))
        commonViewModel.pages.postValue(page)
    }

    fun showTotp(authTrack: AuthTrack) {
        val page = createTotpSlide(authTrack)
        commonViewModel.pages.postValue(page)
    }

    fun showSmsAuth(
        authTrack: AuthTrack,
        result: PhoneConfirmationResult,
        addToBackStack: Boolean
    ) {
        val page = createSmsAuthSlide(authTrack, result, addToBackStack)
        commonViewModel.pages.postValue(page)
    }


    private fun createSmsAuthSlide(
        regTrack: AuthTrack,
        result: PhoneConfirmationResult,
        addToBackStack: Boolean
    ): FragmentPage {
        // The page holds a lambda rather than a fragment, so every invocation builds a new
        // AuthBySmsFragment. This is the only page here shown in DIALOG mode.
        return FragmentPage(
            { createSmsAuthFragment(regTrack, result) },
            AuthBySmsFragment.TAG,
            addToBackStack,
            FragmentPage.ShowMode.DIALOG
        )
    }

    private fun createSmsAuthFragment(
        regTrack: AuthTrack,
        result: PhoneConfirmationResult
    ): Fragment {
        return AuthBySmsFragment.newInstance(regTrack, result);
    }

    private fun createCaptchaSlide(
        authTrack: AuthTrack,
        captchaUrl: String
    ): FragmentPage {
        return FragmentPage(
            { createCaptchaFragment(authTrack, captchaUrl) },
            CaptchaFragment.TAG,
            true,
            FragmentPage.ShowMode.NONE
        )
    }

    private fun createCaptchaFragment(
        authTrack: AuthTrack,
        captchaUrl: String
    ): Fragment {
        return CaptchaFragment.newInstance(authTrack, captchaUrl);
    }

    private fun createIdentifierSlide(authTrack: AuthTrack, errorCode: UiError): FragmentPage {
        // The identifier page is never added to the back stack. It uses FragmentPage's default
        // show mode.
        return FragmentPage(
            { createIdentifierFragment(authTrack, errorCode) },
            IdentifierFragment.TAG,
            false
        )
    }

    private fun createIdentifierFragment(
        authTrack: AuthTrack,
        errorCode: UiError
    ): Fragment {
        return IdentifierFragment.newInstance(authTrack, errorCode);
    }

    private fun createLiteSlide(track: RegTrack, addToBackStack: Boolean): FragmentPage {
        return FragmentPage(
            { createLiteFragment(track) },
            LiteAccountMessageSentFragment.TAG,
            addToBackStack
        )
    }

    private fun createLiteFragment(track: RegTrack): Fragment {
        return LiteAccountMessageSentFragment.newInstance(track)
    }

    /**
     * The defaults serve both showPassword, which passes null explicitly, and the previous-page
     * links, which rely on null error and true back-stack flag.
     */
    private fun createPasswordSlide(
        authTrack: AuthTrack,
        errorCode: UiError? = null,
        addToBackStack: Boolean = true
    ): FragmentPage {
        return FragmentPage(
            { createPasswordFragment(authTrack, errorCode) },
            PasswordFragment.TAG,
            addToBackStack,
        )
    }

    private fun createPasswordFragment(
        authTrack: AuthTrack,
        errorCode: UiError?
    ): Fragment {
        // Passing false as the third argument matches the position
        // createPasswordChangeableFragment fills with isAccountChangingAllowed.
        return PasswordFragment.newInstance(authTrack, null, false, errorCode)
    }

    private fun createPasswordChangeableSlide(
        authTrack: AuthTrack,
        isAccountChangingAllowed: Boolean
    ): FragmentPage {
        // It shares PasswordFragment.TAG with the other password pages but is never added to the
        // back stack.
        return FragmentPage(
            { createPasswordChangeableFragment(authTrack, isAccountChangingAllowed) },
            PasswordFragment.TAG,
            false
        )
    }

    private fun createPasswordChangeableFragment(
        authTrack: AuthTrack,
        isAccountChangingAllowed: Boolean
    ): Fragment {
        return PasswordFragment.newInstance(authTrack, null, isAccountChangingAllowed, null)
    }

    private fun createPasswordErrorSlide(
        authTrack: AuthTrack,
        errorCode: UiError
    ): FragmentPage {
        // Unlike showPassword, the error variant is always added to the back stack and always uses
        // ShowMode.NONE.
        return FragmentPage(
            { createPasswordErrorFragment(authTrack, errorCode) },
            PasswordFragment.TAG,
            true,
            FragmentPage.ShowMode.NONE
        )
    }

    private fun createPasswordErrorFragment(
        authTrack: AuthTrack,
        errorCode: UiError
    ): Fragment {
        return PasswordFragment.newInstance(authTrack, null, false, errorCode)
    }

    private fun createTotpSlide(authTrack: AuthTrack): FragmentPage {
        return FragmentPage({ createTotpFragment(authTrack) }, TotpFragment.TAG, true)
    }

    private fun createTotpFragment(authTrack: AuthTrack): Fragment {
        return TotpFragment.newInstance(authTrack)
    }

}
