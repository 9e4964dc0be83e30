/*
 * Holds the interaction that sends a lite sign-in's magic link and reacts to its outcome. On
 * success it reports the magicLinkSent event first and then asks the router to show the lite
 * waiting page for the returned track. On failure it passes the error to the base model's onError.
 * The interaction is wrapped in the base model's track(...).
 */
package com.yandex.passport.internal.ui.domik.lite

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.interaction.MagicLinkInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel

/** The model of the pages that send a lite sign-in's magic link: once sent, the page that waits for it follows. */
internal class SendMagicLinkViewModel(
    clientChooser: ClientChooser,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: LoginProperties,
    statefulReporter: DomikStatefulReporter,
    domikRouter: DomikRouter,
) : DomikBaseViewModel() {
    val mailingInteraction = track(
        MagicLinkInteraction(clientChooser, contextUtils, analyticsHelper, properties, { track, _ ->
            statefulReporter.report(StatefulEvent.magicLinkSent)
            domikRouter.showLite(track)
        }) { _, e -> onError(e) }
    )
}
