/*
 * Builds the sloth screen UI once per holder. The factory turns the wish consumer into
 * UiDependencies, which feed a SlothUiComponent whose ui is kept. The secondary constructor builds
 * that factory from an activity, a network status and fresh coroutine scopes.
 */
package com.yandex.passport.internal.ui.sloth

import androidx.activity.ComponentActivity
import com.yandex.passport.common.coroutine.CoroutineScopes
import com.yandex.passport.internal.ui.bouncer.model.SlothNetworkStatus
import com.yandex.passport.sloth.ui.SlothUi
import com.yandex.passport.sloth.ui.SlothUiComponent
import com.yandex.passport.sloth.ui.dependencies.UiDependencies
import com.yandex.passport.sloth.ui.dependencies.WishConsumer

internal class SlothComponentHolder(
    private val dependenciesFactory: UiDependenciesFactory,
    private val wishConsumer: WishConsumer,
) {
    /** The sloth screen of [activity], its wishes to [wishConsumer]. */
    constructor(activity: ComponentActivity, wishConsumer: WishConsumer) :
        this(UiDependenciesFactory(activity, SlothNetworkStatus(activity, CoroutineScopes())), wishConsumer)

    /**
     * Built on first read only, so the component is created once and every later read returns the
     * same SlothUi.
     */
    val ui: SlothUi by lazy {
        SlothUiComponent.builder()
            .dependencies(createDependencies())
            .build()
            .ui
    }

    private fun createDependencies(): UiDependencies {
        return dependenciesFactory.uiDependencies(wishConsumer)
    }
}
