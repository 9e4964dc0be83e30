package com.yandex.passport.internal.ui.domik.social

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.domik.CommonViewModel
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.social.chooselogin.ChooseLoginFragment
import com.yandex.passport.internal.ui.domik.social.choosepassword.ChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.social.phone.SocialPhoneFragment
import com.yandex.passport.internal.ui.domik.social.phone.SocialSmsFragment

/**
 * The pages of a social account's registration: its phone number (and the SMS code sent to it), a
 * password, then a login; the account, completed, goes on as a sign-in's result ([DomikRouter.onSocialResult]).
 */
internal class SocialRegRouter(private val commonViewModel: CommonViewModel, private val domikRouter: DomikRouter) {
    /** The first page, in place of the start page. */
    fun showPhone(track: SocialAuthTrack) = show(SocialPhoneFragment.TAG, false) { SocialPhoneFragment.newInstance(track) }

    fun showSmsConfirmation(track: SocialAuthTrack, result: PhoneConfirmationResult) =
        show(SocialSmsFragment.TAG) { SocialSmsFragment.newInstance(track, result) }

    /** The track's phone is confirmed ([byCode]: by the code just sent; else it was already). */
    fun finishPhoneConfirmation(track: SocialAuthTrack, byCode: Boolean) = toChoosePassword(track)

    fun toChoosePassword(track: SocialAuthTrack) = show(ChoosePasswordFragment.TAG) { ChoosePasswordFragment.create(track) }

    /** The password is set: a login is chosen next, unless the track had one (then the account is complete). */
    fun routeResult(track: SocialAuthTrack, result: DomikResult) =
        if (track.login == null) show(ChooseLoginFragment.TAG) { ChooseLoginFragment.create(track) } else domikRouter.onSocialResult(track, result)

    private fun show(tag: String, addToBackStack: Boolean = true, factory: () -> Fragment) =
        commonViewModel.pages.postValue(FragmentPage(factory, tag, addToBackStack))
}
