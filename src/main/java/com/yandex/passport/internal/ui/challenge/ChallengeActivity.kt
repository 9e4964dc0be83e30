package com.yandex.passport.internal.ui.challenge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.Uid
import com.yandex.passport.common.properties.CommonProperties
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.ui.ProgressUi
import com.yandex.passport.internal.ui.sloth.SlothComponentHolder
import com.yandex.passport.sloth.SlothCancelResult
import com.yandex.passport.sloth.SlothComponent
import com.yandex.passport.sloth.SlothLoginResult
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.sloth.ui.SlothUiEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mvi.view.Ui
import slab.ViewSlab

/**
 * A screen that acts on an account ([readInput]) once its user has passed a challenge: its view
 * model's session runs, and it finishes with the result's [resultCode] and [resultBundle]. When the
 * challenge feature is on, the challenge is the site's challenge page, passed by signing in to the
 * account on it again.
 */
abstract class ChallengeActivity<R> : AppCompatActivity() {
    internal lateinit var activityComponent: ChallengeActivityComponent
        private set

    internal val ui get() = activityComponent.ui

    abstract fun readInput(bundle: Bundle): Uid

    abstract suspend fun transformResult(success: Boolean, input: Uid): R

    internal abstract fun createComponent(component: PassportProcessGlobalComponent, extras: Bundle): ChallengeActivityComponent

    abstract fun getViewModel(): ChallengeViewModel<*>

    abstract fun resultCode(result: R): Int

    abstract fun resultBundle(result: R): Bundle?

    open suspend fun loadResult(input: Uid): R = transformResult(getViewModel().createSession(input).perform { challenge(input) }, input)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = checkNotNull(intent.extras) { "no extras" }
        activityComponent = createComponent(getPassportProcessGlobalComponent(), extras)
        setContentView(ui.root)
        lifecycleScope.launch {
            val result = loadResult(readInput(extras))
            setResult(resultCode(result), resultBundle(result)?.let { Intent().putExtras(it) })
            finish()
        }
    }

    internal fun showSlab(slab: Ui<View>) = with(ui.root) {
        removeAllViews()
        addView(slab.root)
    }

    private suspend fun challenge(uid: Uid): Boolean {
        val component = getPassportProcessGlobalComponent()
        if (!component.features.challenge.isEnabled) return true
        val slab = activityComponent.webSlab
        slab.load(component.clientChooser.getFrontendClient(uid.environment).getAccountPageUrl("am/challenge", uid), uid.environment)
        showSlab(slab)
        return (slab.results.first() as? SlothLoginResult)?.uid == uid
    }
}

/** A challenge screen's view model: it makes the screen's session for the account. */
abstract class ChallengeViewModel<S : ChallengeSession> : ViewModel() {
    abstract fun createSession(uid: Uid): S
}

/** What a challenge screen does for an account; it may first ask its user to pass [challenge] (true: passed). True if done. */
fun interface ChallengeSession {
    suspend fun perform(challenge: suspend () -> Boolean): Boolean
}

/** What a challenge screen's parts are made from: its activity and its extras. */
internal class ChallengeConfig<A : ComponentActivity>(val activity: A, val extras: Bundle)

/** A challenge screen's parts: its [ui] (a progress bar until a page is shown) and the [webSlab] of its pages. */
internal open class ChallengeActivityComponent(activity: ComponentActivity) {
    val ui = ProgressUi(activity)
    val webSlab = WebSlab(activity)
}

/**
 * A page of the site in a screen: [load] opens it in a sloth session (the page may sign in); the
 * page's results come as [results], and a wish of the screen (back, cancel) as a cancel.
 */
internal class WebSlab(private val activity: ComponentActivity) : ViewSlab<FrameLayout>() {
    val results = MutableSharedFlow<SlothResult>(extraBufferCapacity = 8)
    private val holder = SlothComponentHolder(activity) { results.tryEmit(SlothCancelResult) }

    override fun onBuildUi() = holder.ui

    fun load(url: String, environment: Environment = Environment.PRODUCTION) {
        val component = getPassportProcessGlobalComponent()
        val session = SlothComponent.builder().params(SlothParams(SlothVariant.WebPage(url), environment, CommonProperties()))
            .performConfiguration(component.slothStandalonePerformConfiguration.create()).dependencies(component.slothDependenciesFactory.createDependencies())
            .build().session()
        activity.lifecycleScope.launch {
            session.startWithContext(coroutineContext)
            session.eventsFlow.collect(results::emit)
        }
        holder.ui.dispatch(SlothUiEvent(session.bridge))
    }
}
