/*
 * Shows a session's page and status, and connects the page to the session. Each dispatch or render
 * rebinds the screen to a new SlothUiState. It cancels the previous collection job and replaces
 * the bridge, the WebView client and the retry handler. It then loads every URL the session emits
 * and redraws the progress bar and error panel whenever the session's state or the network status
 * changes. Bridge messages and WebView callbacks reach the state through coroutines on the
 * activity's lifecycle scope, so they stop when the activity is destroyed.
 */
package com.yandex.passport.sloth.ui

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.sloth.SlothState
import com.yandex.passport.sloth.ui.dependencies.UiDependencies
import com.yandex.passport.sloth.ui.string.SlothString
import com.yandex.passport.sloth.url.UrlProcessingResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import slab.Slab

/**
 * A sloth session's screen: its page in a WebView, a progress bar while the page loads, and on an
 * error or a lost connection the error's message with retry (when the session allows it) and back.
 * The page's script reaches the session through the object [BRIDGE] the WebView exposes:
 * `SlothBridge.postMessage(message)` runs a command (see CommandInterpreter) and answers by calling
 * `window.slothReply(reply)` in the page.
 */
class SlothUi(private val dependencies: UiDependencies) : Slab<FrameLayout> {
    private val activity = dependencies.activity
    private val strings = dependencies.stringResolver

    /**
     * JavaScript must be enabled for the page's script to call the bridge object.
     */
    @SuppressLint("SetJavaScriptEnabled")
    val webView = WebView(activity).apply { id = R.id.sloth_web_view; settings.javaScriptEnabled = true }
    private val progress = ProgressBar(activity)
    private val errorText = TextView(activity).apply { id = R.id.sloth_error; gravity = Gravity.CENTER }
    private val retryButton = Button(activity).apply { id = R.id.sloth_retry; setText(strings.getStringResId(SlothString.TRY_AGAIN)) }
    private val backButton = Button(activity).apply {
        id = R.id.sloth_back
        setText(strings.getStringResId(SlothString.BACK_BUTTON))
        setOnClickListener { dependencies.wishConsumer.onWish(ProcessEventAction.BACK) }
    }
    private val errorPanel = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(errorText)
        addView(retryButton, WRAP_CONTENT, WRAP_CONTENT)
        addView(backButton, WRAP_CONTENT, WRAP_CONTENT)
    }
    /**
     * Later children draw above earlier ones, so a visible error panel covers both the page and
     * the progress bar.
     */
    val root = FrameLayout(activity).apply {
        addView(webView, MATCH_PARENT, MATCH_PARENT)
        addView(progress, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        addView(errorPanel, MATCH_PARENT, MATCH_PARENT)
    }
    /**
     * The current session's collection; the next bind cancels it so that an earlier session stops
     * driving these views.
     */
    private var job: Job? = null

    override fun createView(): FrameLayout = root

    fun dispatch(event: SlothUiEvent) = bind(event.state)

    fun render(update: SlothUiStateUpdate) = bind(update.state)

    private fun bind(state: SlothUiState) {
        job?.cancel()
        // The bridge and the client capture this state, so commands and URL checks go to the
        // newest session.
        webView.addJavascriptInterface(Bridge(state), BRIDGE)
        webView.webViewClient = Client(state)
        retryButton.setOnClickListener { activity.lifecycleScope.launch { state.handleUiEvent(UiAction.Retry) } }
        job = activity.lifecycleScope.launch {
            // This is a child of job, so it stops when job is cancelled.
            launch { state.getUrlResults().collect { webView.loadUrl(it.url) } }
            // combine emits only after both flows have emitted once, so the starting Connected
            // lets the page's state show before the provider reports anything. A Disconnected
            // status replaces the page's state with null. For example, Loading plus Disconnected
            // shows the connection-lost panel, not the progress bar.
            state.getState().combine(dependencies.networkStatusProvider.statusFlow.onStart { emit(NetworkStatus.Connected) }) { page, network ->
                if (network == NetworkStatus.Disconnected) null else page
            }.collect { show(it, state.shouldRetry()) }
        }
    }

    /** Shows [state] (null: the connection is lost). */
    private fun show(state: SlothState?, retryAllowed: Boolean) {
        progress.visibility = if (state == SlothState.Loading) View.VISIBLE else View.GONE
        errorPanel.visibility = if (state == null || state is SlothState.Error) View.VISIBLE else View.GONE
        retryButton.visibility = if (retryAllowed) View.VISIBLE else View.GONE
        // When the panel is hidden, the text is still set, to the connection-lost message.
        errorText.setText(if (state is SlothState.Error) strings.getErrorResId(state.errorCode) else strings.getStringResId(SlothString.ERROR_CONNECTION_LOST))
    }

    /** The page's bridge object (a plain public object, as WebView requires). */
    inner class Bridge(private val state: SlothUiState) {
        @JavascriptInterface
        fun postMessage(message: String) {
            // JavascriptInterface methods are called off the main thread; the lifecycle scope runs
            // the command and evaluateJavascript, which WebView needs on the main thread, there
            // instead.
            activity.lifecycleScope.launch {
                val reply = state.executeCommand(message)
                // The reply is a JSON object's text, so it goes into the call as a literal
                // argument.
                webView.evaluateJavascript("window.slothReply($reply)", null)
            }
        }
    }

    private inner class Client(private val state: SlothUiState) : WebViewClient() {
        /**
         * Returning true keeps the WebView from loading the URL, which happens only for a Cancel
         * result.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
            state.processUrl(request.url.toString()) == UrlProcessingResult.Cancel

        override fun onPageFinished(view: WebView, url: String) {
            activity.lifecycleScope.launch { state.handleUiEvent(UiAction.PageLoaded) }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Only failures of the main page show the error panel, while failed subresources such
            // as images are ignored. No error code is known here, so the resolver receives null.
            if (request.isForMainFrame) activity.lifecycleScope.launch { state.handleUiEvent(UiAction.PageError(null)) }
        }
    }

    companion object {
        /** The name of the page's bridge object. */
        const val BRIDGE = "SlothBridge"
    }
}

/** Makes the screen of sloth sessions from the host's [UiDependencies]. */
class SlothUiComponent private constructor(dependencies: UiDependencies) {
    /**
     * One screen per component, created on first access.
     */
    val ui: SlothUi by lazy { SlothUi(dependencies) }

    class Builder {
        /**
         * Must be set before build, or reading it there throws.
         */
        private lateinit var dependencies: UiDependencies

        fun dependencies(dependencies: UiDependencies) = apply { this.dependencies = dependencies }

        fun build() = SlothUiComponent(dependencies)
    }

    companion object {
        fun builder() = Builder()
    }
}
