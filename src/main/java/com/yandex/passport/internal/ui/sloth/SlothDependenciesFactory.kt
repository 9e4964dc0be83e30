/*
 * Wraps the primary perform binder as the only entry of a SlothDependencies list, and each call
 * builds a new SlothDependencies around that same binder.
 */
package com.yandex.passport.internal.ui.sloth

import com.yandex.passport.internal.sloth.performers.PrimarySlothPerformBinder
import com.yandex.passport.sloth.dependencies.SlothDependencies

internal class SlothDependenciesFactory(
    private val primarySlothPerformBinder: PrimarySlothPerformBinder,
) {

    fun createDependencies(): SlothDependencies {
        return SlothDependencies(
            listOf(primarySlothPerformBinder),
        )
    }
}
