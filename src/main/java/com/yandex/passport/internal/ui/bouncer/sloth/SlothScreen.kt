/*
 * Builds the sloth UI lazily: the first read of ui asks the factory for dependencies wired to the
 * wish handler and builds the component from them.
 */
package com.yandex.passport.internal.ui.bouncer.sloth

import com.yandex.passport.internal.ui.sloth.UiDependenciesFactory
import com.yandex.passport.sloth.ui.SlothUi
import com.yandex.passport.sloth.ui.SlothUiComponent

internal class SlothScreen(
    private val dependenciesFactory: UiDependenciesFactory,
    private val wishConsumer: BouncerWishHandler
) {

    private fun createDependencies() = dependenciesFactory.uiDependencies(wishConsumer)

    /**
     * Kotlin's default lazy is synchronized, so the component is built only once.
     */
    private val uiLazy = lazy {
        SlothUiComponent.builder()
            .dependencies(createDependencies())
            .build()
            .ui
    }

    val ui: SlothUi by uiLazy

}
