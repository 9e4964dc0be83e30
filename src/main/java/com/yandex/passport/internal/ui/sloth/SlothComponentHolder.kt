package com.yandex.passport.internal.ui.sloth

import com.yandex.passport.sloth.ui.SlothUi
import com.yandex.passport.sloth.ui.SlothUiComponent
import com.yandex.passport.sloth.ui.dependencies.UiDependencies

internal class SlothComponentHolder(
    private val dependenciesFactory: LoginProperties,
    private val wishConsumer: WishConsumer,
) {

    /**
     * Built on first access and reused afterwards, so every reader of ui gets the same SlothUi
     * instance.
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
