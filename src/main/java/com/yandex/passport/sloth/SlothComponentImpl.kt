/*
 * Builds a sloth session lazily from three inputs gathered by the builder. The build step rejects
 * null params, and reading an unset lateinit field throws. One EventSender and one Reporter are
 * made per session and shared by all its parts, so everything they emit goes out through the same
 * flows.
 */
package com.yandex.passport.sloth

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.sloth.command.CommandInterpreter
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.PerformConfiguration
import com.yandex.passport.sloth.dependencies.SlothDependencies
import com.yandex.passport.sloth.ui.UiEventProcessor
import com.yandex.passport.sloth.url.InitialUrlProvider
import com.yandex.passport.sloth.url.UrlProcessor

/** A sloth session and its parts, made from its params, its perform configuration and the host's dependencies. */
class SlothComponentImpl private constructor(
    private val params: SlothParams,
    private val performConfiguration: PerformConfiguration,
    private val dependencies: SlothDependencies,
) : SlothComponent {
    /**
     * Built on first access, with lazy's default synchronization. Later reads get the same
     * session.
     */
    override val session: SlothSession by lazy {
        // Which dependency get() returns is inferred from the parameter type of each constructor.
        val reporter = Reporter(dependencies.get())
        val eventSender = EventSender()
        // This single provider is passed to both the session and UiEventProcessor, so both see the
        // same initial URL state.
        val initialUrlProvider = InitialUrlProvider(params, eventSender, ModeResolver(dependencies.get()))
        // params::paramsState is a bound reference, so each call reads the current value rather
        // than a copy taken here.
        SlothSession(
            params, CommandInterpreter(params, performConfiguration, dependencies, eventSender, reporter), eventSender, UrlProcessor(params),
            SlothCoroutineScope(CoroutineDispatchers(), reporter), initialUrlProvider, UiEventProcessor(eventSender, initialUrlProvider, params::paramsState),
            reporter,
        )
    }

    /**
     * Returns the same lazy instance as the session property.
     */
    fun session(): SlothSession = session

    class Builder : SlothComponent.Builder {
        private var params: SlothParams? = null
        private lateinit var performConfiguration: PerformConfiguration
        private lateinit var dependencies: SlothDependencies

        /**
         * Takes null, which clears params, and build() then fails with "no sloth params".
         */
        fun params(params: SlothParams?) = apply { this.params = params }

        fun performConfiguration(performConfiguration: PerformConfiguration) = apply { this.performConfiguration = performConfiguration }

        fun dependencies(dependencies: SlothDependencies) = apply { this.dependencies = dependencies }

        /**
         * Each interface setter delegates to its fluent twin, whose apply returns this builder for
         * chaining.
         */
        override fun setParams(params: SlothParams) = params(params)

        override fun setPerformConfiguration(performConfiguration: PerformConfiguration) = performConfiguration(performConfiguration)

        override fun setDependencies(dependencies: SlothDependencies) = dependencies(dependencies)

        /**
         * params is checked first, then both lateinit fields are read. An unset one throws
         * UninitializedPropertyAccessException here, not later.
         */
        override fun build() = SlothComponentImpl(checkNotNull(params) { "no sloth params" }, performConfiguration, dependencies)
    }
}
