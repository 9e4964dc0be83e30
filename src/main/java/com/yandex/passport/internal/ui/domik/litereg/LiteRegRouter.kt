/*
 * Drives the lite registration screens. Each step posts a page to the pages stream of
 * CommonViewModel, and the final result is handed to DomikRouter. continueOrFinishRegistration
 * picks the next screen from three inputs: the track's requirement levels, the feature flags and
 * the data already collected. When no screen is left, it falls back to the given
 * LiteRegInteraction to register. Every page is built from a tag and a lambda that creates its
 * fragment, so the fragment is created only when that lambda is invoked.
 */
package com.yandex.passport.internal.ui.domik.litereg

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.flags.FeatureFlags
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.interaction.LiteRegInteraction
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.network.response.RequirementLevel
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.domik.CommonViewModel
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.litereg.choosepassword.ChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.phone.LiteRegPhoneFragment
import com.yandex.passport.internal.ui.domik.litereg.sms.SmsRegFragment
import com.yandex.passport.internal.ui.domik.litereg.username.UsernameRegFragment

internal class LiteRegRouter(
    private val commonViewModel: CommonViewModel,
    private val domikRouter: DomikRouter,
    private val flagRepository: FlagResolver,
) {
    /**
     * The SMS screen is not chosen by continueOrFinishRegistration. Callers open it directly with
     * the confirmation result they received.
     */
    fun showSmsStep(track: RegTrack, result: PhoneConfirmationResult) {
        commonViewModel.pages.postValue(createSmsPage(track, result))
    }

    fun finishRegistration(track: RegTrack, domikResult: DomikResult) {
        // The router does nothing more with a finished registration; DomikRouter decides what
        // follows.
        domikRouter.onRegistrationResult(track, domikResult)
    }

    /**
     * Opens the first step whose data is still missing (phone, then name, then password),
     * or starts the registration once nothing is left to ask.
     */
    fun continueOrFinishRegistration(track: RegTrack, registerLiteInteraction: LiteRegInteraction) {
        // The !! throws if the track has no lite data requirements, so this method must only be
        // called after they are set. A field counts as required when it is REQUIRED, or when it is
        // OPTIONAL and its feature flag is on. Any other level means the field is not asked for.
        val phoneIsRequired = track.liteDataRequirements!!.phone.let {
            it == RequirementLevel.REQUIRED ||
                (it == RequirementLevel.OPTIONAL && flagRepository.resolve(FeatureFlags.liteRegOptionalPhone))
        }
        // There is no !! here; this relies on the non-null check made on liteDataRequirements just
        // above.
        val nameIsRequired = track.liteDataRequirements.name.let {
            it == RequirementLevel.REQUIRED ||
                (it == RequirementLevel.OPTIONAL && flagRepository.resolve(FeatureFlags.liteRegOptionalName))
        }
        val passwordIsRequired = track.liteDataRequirements.password.let {
            it == RequirementLevel.REQUIRED ||
                (it == RequirementLevel.OPTIONAL && flagRepository.resolve(FeatureFlags.liteRegOptionalPassword))
        }
        when {
            // Branches are tried in order, so at most one page is posted per call. For example, if
            // phone is OPTIONAL with its flag off, name is REQUIRED and firstName is null, the
            // phone is skipped and the username page opens. Once phone, name and password are each
            // either not required or already present, registration starts instead.
            phoneIsRequired && track.phoneNumber == null -> commonViewModel.pages.postValue(createPhonePage(track))
            nameIsRequired && track.firstName == null -> commonViewModel.pages.postValue(createUsernamePage(track))
            passwordIsRequired && track.password == null -> commonViewModel.pages.postValue(createChoosePasswordPage(track))
            else -> registerLiteInteraction.register(track)
        }
    }

    /**
     * Passes a factory lambda rather than a built fragment.
     */
    private fun createChoosePasswordPage(regTrack: RegTrack): FragmentPage {
        return FragmentPage(
            { createChoosePasswordFragment(regTrack) },
            ChoosePasswordFragment.TAG,
            true
        )
    }

    private fun createChoosePasswordFragment(regTrack: RegTrack): Fragment {
        return ChoosePasswordFragment.createFragment(regTrack)
    }

    private fun createPhonePage(regTrack: RegTrack): FragmentPage {
        return FragmentPage(
            { createPhoneFragment(regTrack) },
            LiteRegPhoneFragment.TAG,
            true
        )
    }

    private fun createPhoneFragment(regTrack: RegTrack): Fragment {
        return LiteRegPhoneFragment.newInstance(regTrack)
    }

    private fun createSmsPage(
        regTrack: RegTrack,
        phoneConfirmationResult: PhoneConfirmationResult
    ): FragmentPage {
        return FragmentPage(
            { createSmsFragment(regTrack = regTrack, phoneConfirmationResult = phoneConfirmationResult) },
            SmsRegFragment.TAG,
            true
        )
    }

    private fun createSmsFragment(
        regTrack: RegTrack,
        phoneConfirmationResult: PhoneConfirmationResult
    ): Fragment {
        return SmsRegFragment.createFragment(regTrack = regTrack, phoneConfirmationResult = phoneConfirmationResult)
    }

    private fun createUsernamePage(regTrack: RegTrack): FragmentPage {
        return FragmentPage(
            { createUsernameFragment(regTrack) },
            UsernameRegFragment.TAG,
            true
        )
    }

    private fun createUsernameFragment(regTrack: RegTrack): Fragment {
        return UsernameRegFragment.createFragment(regTrack)
    }
}
