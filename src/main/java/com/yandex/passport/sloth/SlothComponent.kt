/*
 * Defines the sloth component: a builder gets params, a perform configuration and dependencies,
 * and build() gives a component with a session. builder() hands back SlothComponentImpl's builder.
 */
package com.yandex.passport.sloth

import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.PerformConfiguration
import com.yandex.passport.sloth.dependencies.SlothDependencies

interface SlothComponent {

    val session: SlothSession

    /**
     * Each setter returns the builder for chaining; build() assembles a component exposing
     * session.
     */
    interface Builder {

        fun setParams(params: SlothParams): Builder

        fun setPerformConfiguration(performConfiguration: PerformConfiguration): Builder

        fun setDependencies(dependencies: SlothDependencies): Builder

        fun build(): SlothComponent
    }

    companion object {
        /**
         * Unset performConfiguration or dependencies make build() throw, because they are
         * lateinit.
         */
        fun builder() = SlothComponentImpl.Builder()
    }
}
