/*
 * Runs the bouncer as wishes and states. The activity sends wishes (start, back, the native
 * sign-in's outcome) into a BouncerWishSource, and the view model is bound to that source and to a
 * renderer that draws each BouncerState into the layout's slot. On first creation the start wish
 * is built from the intent's LoginProperties extras. A Login state launches the native sign-in,
 * whose result returns as a wish, and a Finish state sets the activity result and closes. The only
 * state this class saves across recreation is whether the native sign-in was already launched.
 */
package com.yandex.passport.internal.ui.bouncer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.BouncerResult
import com.yandex.passport.api.LoginResult
import com.yandex.passport.common.coroutine.CoroutineScopes
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.loading.LoadingSlab
import com.yandex.passport.internal.ui.bouncer.loading.LoadingUi
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.internal.ui.bouncer.model.SlothNetworkStatus
import com.yandex.passport.internal.ui.bouncer.model.SlothState
import com.yandex.passport.internal.ui.bouncer.sloth.BouncerWishHandler
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.ui.sloth.SlothComponentHolder
import com.yandex.passport.internal.ui.sloth.SlothSlabView
import com.yandex.passport.internal.ui.sloth.UiDependenciesFactory
import com.yandex.passport.sloth.ui.SlothUiEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mvi.store.Renderer
import slab.Slot
import slab.UiSlab

/**
 * The web sign-in: a loading page while the sign-in is routed, then the sign-in page (sloth), or the
 * native sign-in ([GlobalRouterActivity]) for a preselected account; it
 * finishes with a [BouncerResult] ([ResultContract]). Back cancels.
 */
internal class BouncerActivity : AppCompatActivity() {
    /**
     * Scoped to the activity's view-model store, so it outlives configuration changes while the
     * activity itself is recreated.
     */
    private val viewModel: BouncerViewModel by viewModels()
    private lateinit var wishSource: BouncerWishSource

    /** Whether the native sign-in is open: a recreated bouncer renders its state again, and opens it once. */
    private var isNativeLoginOpen = false

    /** The native sign-in's account goes on to be verified; anything else cancels. */
    private val nativeLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Results are delivered once the activity is started, after onCreate has set wishSource.
        // RESULT_OK must carry data to read the uid from; any other code, including
        // RESULT_CANCELED, becomes Cancel.
        wishSource.wish(if (it.resultCode == Activity.RESULT_OK) BouncerWish.NativeLogin(LoginResult.from(it.data!!).uid) else BouncerWish.Cancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wishSource = BouncerWishSource(this)
        isNativeLoginOpen = savedInstanceState?.getBoolean(KEY_NATIVE_LOGIN_OPEN) == true
        val layout = BouncerLayout(this)
        setContentView(layout.root)
        val renderer = BouncerRenderer(layout.slot, wishSource)
        // The binding runs in lifecycleScope and is cancelled when the activity is destroyed; a
        // recreated activity binds its new renderer to the same view model.
        lifecycleScope.launch { viewModel.bind(wishSource, renderer) }
        // Start is sent only on first creation, so a restored activity sends no second Start.
        if (savedInstanceState == null) wishSource.wish(BouncerWish.Start(LoginProperties.fromBundle(intent.extras!!)))
        // Back is passed on as a wish rather than finishing the activity here.
        onBackPressedDispatcher.addCallback(this) { wishSource.wish(BouncerWish.Back) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_NATIVE_LOGIN_OPEN, isNativeLoginOpen)
    }

    private inner class BouncerRenderer(private val slot: Slot, wishSource: BouncerWishSource) : Renderer<BouncerState> {
        private val loadingSlab = LoadingSlab(LoadingUi(this@BouncerActivity), wishSource)
        private val sloth = SlothComponentHolder(
            UiDependenciesFactory(this@BouncerActivity, SlothNetworkStatus(this@BouncerActivity, CoroutineScopes())),
            BouncerWishHandler(this@BouncerActivity, wishSource),
        )
        private val slothSlab = UiSlab(SlothSlabView(sloth))
        private var connection: Job? = null

        override fun render(state: BouncerState) {
            // Each render first stops the status collection started for an earlier Loading state,
            // so an old page cannot update the loading slab.
            connection?.cancel()
            when (state) {
                is BouncerState.Loading -> {
                    slot.insert(loadingSlab)
                    // The slab starts hidden; with a page, its connection status updates the slab,
                    // and with no page, connection stays null and the slab stays hidden.
                    loadingSlab.bind(BouncerModel.Loading(isVisible = false))
                    connection = state.page?.let { page ->
                        lifecycleScope.launch { page.statusProvider.connectionStatus.collect { loadingSlab.bind(BouncerModel.Loading(it)) } }
                    }
                }
                is BouncerState.Sloth -> when (val sloth = state.state) {
                    is SlothState.Started -> {
                        // The started state's bridge is given to the sloth UI before its slab is
                        // put into the slot.
                        this.sloth.ui.dispatch(SlothUiEvent(sloth.bridge))
                        slot.insert(slothSlab)
                    }
                }
                is BouncerState.Login -> if (!isNativeLoginOpen) {
                    // Set before launching, so rendering the Login state again, or after
                    // recreation with the saved flag, does not open a second native sign-in.
                    isNativeLoginOpen = true
                    nativeLogin.launch(GlobalRouterActivity.createIntent(this@BouncerActivity, state.page.properties.loginProperties.routerProperties))
                }
                is BouncerState.Finish -> {
                    // The result must be set before finish for the caller to receive it.
                    setResult(resultCode(state.result), resultIntent(state.result))
                    finish()
                }
            }
        }
    }

    /** Starts the bouncer for [LoginProperties], and reads its [BouncerResult]. */
    class ResultContract : ActivityResultContract<LoginProperties, BouncerResult>() {
        override fun createIntent(context: Context, input: LoginProperties) = BouncerActivity.createIntent(context, input)

        /**
         * Codes map one to one onto those resultCode gives; RESULT_FAILED falls to the last
         * branch, which uses the saved exception or, if none is found, an IllegalStateException.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): BouncerResult = when (resultCode) {
            Activity.RESULT_OK -> BouncerResult.Success(LoginResult.from(intent!!).uid, intent.getStringExtra(KEY_CLIENT_TOKEN))
            Activity.RESULT_CANCELED -> BouncerResult.Cancelled
            RESULT_FORBIDDEN -> BouncerResult.Forbidden
            else -> BouncerResult.Failure(intent?.getSerializableExtra(KEY_EXCEPTION) as? Throwable ?: IllegalStateException("no bouncer result"))
        }
    }

    companion object {
        private const val KEY_CLIENT_TOKEN = "passport-client-token"
        private const val KEY_EXCEPTION = "exception"
        private const val KEY_NATIVE_LOGIN_OPEN = "native-login-open"
        /**
         * Custom codes start at RESULT_FIRST_USER, so they differ from RESULT_OK and
         * RESULT_CANCELED: failure is RESULT_FIRST_USER and forbidden the next one.
         */
        private const val RESULT_FAILED = Activity.RESULT_FIRST_USER
        private const val RESULT_FORBIDDEN = Activity.RESULT_FIRST_USER + 1

        /**
         * The extras are the LoginProperties bundle that onCreate reads back with fromBundle.
         */
        fun createIntent(context: Context, loginProperties: LoginProperties): Intent =
            Intent(context, BouncerActivity::class.java).putExtras(loginProperties.toBundle())

        private fun resultCode(result: BouncerResult) = when (result) {
            is BouncerResult.Success -> Activity.RESULT_OK
            BouncerResult.Cancelled -> Activity.RESULT_CANCELED
            is BouncerResult.Failure -> RESULT_FAILED
            BouncerResult.Forbidden -> RESULT_FORBIDDEN
        }

        /** A success carries the account as a login result does (`LoginResult.from(intent).uid` reads it). */
        private fun resultIntent(result: BouncerResult) = Intent().apply {
            if (result is BouncerResult.Success) {
                putExtra(LoginResult.KEY_ENVIRONMENT, result.uid.environment.name).putExtra(LoginResult.KEY_UID, result.uid.value)
                putExtra(KEY_CLIENT_TOKEN, result.clientToken)
            }
            // A failure's throwable goes in as a Serializable extra, which parseResult reads back
            // with getSerializableExtra.
            if (result is BouncerResult.Failure) putExtra(KEY_EXCEPTION, result.throwable)
        }
    }
}
