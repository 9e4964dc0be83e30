/*
 * Backs the lite-account screens by wiring three interactions to callbacks that report stateful
 * events and pass results on. The magic-link interaction reports auth success and hands the result
 * to the domik router. When registration is needed, it reports that and passes the track and the
 * registration interaction to the lite registration router. Its errors go to the errors stream.
 * The registration interaction finishes registration through the lite registration router or posts
 * mapped errors. The account-pulling interaction pushes each list it pulls into openWithItems,
 * which the message-sent screen observes.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.content.Context
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.AccountPullingInteraction
import com.yandex.passport.internal.interaction.LiteRegInteraction
import com.yandex.passport.internal.interaction.MagicLinkInteraction
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikResultProvider
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikResultHolder
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.ui.domik.openwith.OpenWithItem
import com.yandex.passport.internal.ui.util.NotNullMutableLiveData

internal class LiteDomikViewModel(
        domikLoginHelper: DomikLoginHelper,
        clock: Clock,
        magicLinkStatusRequest: MagicLinkStatusRequest,
        liteRegRouter: LiteRegRouter,
        domikRouter: DomikRouter,
        applicationContext: Context,
        statefulReporter: DomikStatefulReporter) : DomikBaseViewModel() {
    /**
     * These routers and the reporter are assigned in init and used later by the callbacks.
     */
    private val liteRegRouter: LiteRegRouter
    private val domikRouter: DomikRouter
    private val statefulReporter: DomikStatefulReporter

    override fun getDomikResultHolder(): DomikResultProvider {
        return domikResultHolder
    }

    private val registrationInteraction: LiteRegInteraction
    /**
     * The same holder is given to MagicLinkInteraction and returned from getDomikResultHolder, so
     * results stored by the interaction are visible through the provider.
     */
    private val domikResultHolder: DomikResultHolder = DomikResultHolder()
    /**
     * Starts as an empty list, so observers see a value at once, before any pulling finishes.
     */
    private val openWithItems: NotNullMutableLiveData<List<OpenWithItem>> = NotNullMutableLiveData.create(
            emptyList())

    val magicLinkInteraction: MagicLinkInteraction
    private val accountPullingInteraction: AccountPullingInteraction

    init {
        this.liteRegRouter = liteRegRouter
        this.domikRouter = domikRouter
        this.statefulReporter = statefulReporter
        // The registration callback reads registrationInteraction, which is assigned only in the
        // next statement, so it must not fire during construction.
        magicLinkInteraction = track(MagicLinkInteraction(magicLinkStatusRequest,
                domikLoginHelper, clock,
                domikResultHolder,
                ::onSuccess, ::onError, ::onRegistration))
        registrationInteraction = track(LiteRegInteraction(domikLoginHelper,
                { track, domikResult ->
                    statefulReporter.report(StatefulEvent.regSuccess)
                    liteRegRouter.finishRegistration(track, domikResult)
                },
                { t, e -> errors.setValue(errorMapper.map(e)) }))
        accountPullingInteraction = track(
                AccountPullingInteraction(applicationContext,
                        { items -> openWithItems.setValue(items) }))
    }

    private fun onError(track: RegTrack, error: UiError) {
        errors.setValue(error)
    }

    private fun onRegistration(track: RegTrack) {
        statefulReporter.report(StatefulEvent.regRequired)
        liteRegRouter.continueOrFinishRegistration(track, registrationInteraction)
    }

    private fun onSuccess(track: RegTrack, result: DomikResult) {
        statefulReporter.report(StatefulEvent.authSuccess)
        domikRouter.onLiteResult(track, result, false)
    }

    /**
     * Returns the mutable LiveData itself, so callers observe the same instance that the pulling
     * callback updates.
     */
    fun getOpenWithItems(): NotNullMutableLiveData<List<OpenWithItem>> {
        return openWithItems
    }

    /**
     * Each pulled list replaces the value in openWithItems.
     */
    fun loadOpenWithItems() {
        // Results are not returned here; they arrive later through the callback set in init.
        accountPullingInteraction.start()
    }
}
