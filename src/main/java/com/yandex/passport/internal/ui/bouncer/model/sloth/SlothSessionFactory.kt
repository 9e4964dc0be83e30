/*
 * Builds a fresh sloth session for the given params. Its perform configuration binds only
 * AUTH_SUCCESS, and its dependencies are created anew for each session.
 */
package com.yandex.passport.internal.ui.bouncer.model.sloth

import com.yandex.passport.internal.sloth.performers.PrimarySlothPerformBinder
import com.yandex.passport.internal.ui.sloth.SlothDependenciesFactory
import com.yandex.passport.sloth.SlothComponent
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.PerformConfiguration

/** Makes the bouncer's sloth sessions: the page may sign in. */
internal class SlothSessionFactory(private val dependenciesFactory: SlothDependenciesFactory) {
    /**
     * Each call builds a new component and returns that component's session.
     */
    fun create(params: SlothParams): SlothSession = SlothComponent.builder()
        .params(params)
        .performConfiguration(PerformConfiguration(setOf(PrimarySlothPerformBinder.AUTH_SUCCESS)))
        .dependencies(dependenciesFactory.createDependencies())
        .build()
        .session()
}
