/*
 * Bridges Flutter method-channel calls to the Passport API and reports screen outcomes back over
 * event streams. handleCall routes each method name to a handler. Token and URL requests run in a
 * main-thread coroutine scope and reply once PassportProvider returns. The login and bind-phone
 * handlers start an activity, reply at once, and later push the outcome through a ResultSink from
 * onActivityResult. initialize should run first to set the environment and login options, and
 * setActivityHost must supply a binding before any screen can be shown, with screenOpen allowing
 * one screen at a time.
 */
package passport.provider

import android.app.Activity
import android.content.Context
import android.content.Intent

import channel.ArgumentsParser
import channel.ResultSink

import com.yandex.passport.api.Passport
import com.yandex.passport.api.Uid

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import messages.AuthUrlArgs
import messages.BindPhoneArgs
import messages.BindPhoneResult
import messages.DropTokenArgs
import messages.GetTokenArgs
import messages.InitializeArgs
import messages.LoginArgs
import messages.LoginResult
import messages.ResultStatus

class NativePassportProviderImpl private constructor(private val provider: PassportProvider) :
    NativeProvider, PluginRegistry.ActivityResultListener {

    /**
     * Coroutines launched here start on the main thread, so replies to MethodChannel.Result are
     * made there; cancel() stops any that are still waiting on the provider.
     */
    private val scope by lazy { MainScope() }

    /**
     * Current activity binding; while it is null the show-screen methods reply errorNoActivity.
     */
    private var activityHolder: ActivityPluginBinding? = null
    /**
     * True from a successful startActivityForResult until onActivityResult fires, which keeps a
     * second screen from being opened on top.
     */
    private var screenOpen: Boolean = false
    /**
     * loginEnabled, loginHints and environment hold the values from the last initialize call;
     * until then the default environment, false and null are used.
     */
    private var loginEnabled: Boolean = false
    private var loginHints: List<String>? = null
    private var environment = Passport.DEFAULT_ENVIRONMENT

    /**
     * Each call is dispatched by its method name, and unknown names reply notImplemented.
     */
    override val methodCallHandler = MethodChannel.MethodCallHandler { call, result -> handleCall(call, result) }

    private fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "activate" -> result.success(null)
            "initialize" -> initialize(call.arguments, result)
            "getToken" -> getToken(call.arguments, result)
            "dropToken" -> dropToken(call.arguments, result)
            "getAuthUrl" -> getAuthUrl(call.arguments, result)
            "showLoginScreen" -> showLoginScreen(call.arguments, result)
            "showBindPhoneScreen" -> showBindPhoneScreen(call.arguments, result)
            "showExperimentsScreen" -> showExperimentsScreen(result)
            else -> result.notImplemented()
        }
    }

    override fun cancel() {
        scope.cancel()
    }

    /**
     * Arguments are decoded before the launch, and the reply is success whatever the drop outcome,
     * since PassportProvider ignores drop failures.
     */
    private fun dropToken(arguments: Any?, result: MethodChannel.Result) {
        val encodedArguments = ArgumentsParser.parse(arguments)
        val args = DropTokenArgs.from(encodedArguments)
        scope.launch {
            provider.dropToken(args.token)
            result.success(null)
        }
    }

    private fun getAuthUrl(arguments: Any?, result: MethodChannel.Result) {
        val encodedArguments = ArgumentsParser.parse(arguments)
        val args = AuthUrlArgs.from(encodedArguments)
        // Properties are built with the environment current at call time, so a later initialize
        // does not change this request.
        val passportProperties = args.toProperties(environment)
        scope.launch {
            val url = provider.getAuthUrl(passportProperties)
            result.success(url.encode())
        }
    }

    private fun getToken(arguments: Any?, result: MethodChannel.Result) {
        val encodedArguments = ArgumentsParser.parse(arguments)
        val args = GetTokenArgs.from(encodedArguments)
        // The numeric uid from Dart is paired with the stored environment to form the Passport
        // Uid.
        val uid = Uid(environment, args.uid)
        // Null credentials select the plain fetchToken overload in PassportProvider.
        val credentials = args.credentials?.toPassportCredentials()
        scope.launch {
            val tokenResult = provider.getToken(uid, credentials)
            // tokenResult carries either the token or a TokenStatus error, so the reply is always
            // success and failures travel inside the encoded payload.
            result.success(tokenResult.encode())
        }
    }

    /**
     * Login and bind-phone outcomes are pushed to these stream handlers; the show methods only
     * acknowledge that the screen was started.
     */
    override val loginResultSink: ResultSink = ResultSink()
    override val bindPhoneResultSink: ResultSink = ResultSink()

    private fun initialize(arguments: Any?, result: MethodChannel.Result) {
        val encodedArguments = ArgumentsParser.parse(arguments)
        val args = InitializeArgs.from(encodedArguments)
        environment = args.environment.toPassportEnvironment()
        loginEnabled = args.loginEnabled
        loginHints = args.loginHints
        result.success(null)
    }

    override fun setActivityHost(activityHost: ActivityPluginBinding?) {
        // Detaching from the previous binding first keeps this listener from being registered
        // twice; passing null just detaches.
        this.activityHolder?.removeActivityResultListener(this)
        this.activityHolder = activityHost
        this.activityHolder?.addActivityResultListener(this)
    }

    // Request code 1 is the login screen, 2 is the bind-phone screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            1 -> {
                screenOpen = false
                handleLoginResult(resultCode, data)
                return true
            }
            2 -> {
                screenOpen = false
                handleBindPhoneResult(resultCode, data)
                return true
            }
        }
        // Any other request code also clears screenOpen and returns false so other listeners still
        // get the result.
        screenOpen = false
        return false
    }

    private fun handleBindPhoneResult(resultCode: Int, data: Intent?) {
        // An OK result with no Intent is treated as cancellation; an OK result may still carry a
        // null phone if the extra is absent.
        val result = if (resultCode == Activity.RESULT_OK && data != null) {
            val phone = provider.extractPhone(data)
            BindPhoneResult(ResultStatus.Ok, phone)
        } else {
            BindPhoneResult(ResultStatus.Cancelled, null)
        }
        bindPhoneResultSink.success(result.encode())
    }

    private fun handleLoginResult(resultCode: Int, data: Intent?) {
        val result = if (resultCode == Activity.RESULT_OK && data != null) {
            // A failure to read the uid from the Intent is reported as Cancelled with uid 0, the
            // same as a user cancel.
            try {
                val uid = provider.extractUid(data)
                LoginResult(ResultStatus.Ok, uid.value)
            } catch (ex: Exception) {
                LoginResult(ResultStatus.Cancelled, 0)
            }
        } else {
            LoginResult(ResultStatus.Cancelled, 0)
        }
        loginResultSink.success(result.encode())
    }

    private fun showBindPhoneScreen(arguments: Any?, result: MethodChannel.Result) {
        // The busy check comes before the activity check, so a repeat call while a screen is open
        // always gets errorScreenAlreadyShown.
        if (screenOpen) {
            result.error(
                "errorScreenAlreadyShown",
                "showBindPhoneScreen was called before, activity is not finished yet. Ignoring request",
                null
            )
            return
        }
        val activity = activityHolder?.activity
        if (activity == null) {
            result.error("errorNoActivity", null, null)
            return
        }
        val encodedArguments = ArgumentsParser.parse(arguments)
        val args = BindPhoneArgs.from(encodedArguments)
        val passportProperties = args.toProperties(environment)
        val intent = provider.createBindPhoneIntent(activity, passportProperties)
        activity.startActivityForResult(intent, 2)
        // screenOpen is set only after the activity has started; the reply just acknowledges the
        // launch and the phone arrives later on bindPhoneResultSink.
        screenOpen = true
        result.success(null)
    }

    private fun showExperimentsScreen(result: MethodChannel.Result) {
        provider.startExperiments()
        result.success(null)
    }

    private fun showLoginScreen(arguments: Any?, result: MethodChannel.Result) {
        if (screenOpen) {
            result.error(
                "errorScreenAlreadyShown",
                "showLoginScreen was called before, activity is not finished yet. Ignoring request",
                null
            )
            return
        }
        val activity = activityHolder?.activity
        if (activity == null) {
            result.error("errorNoActivity", null, null)
            return
        }
        val encodedArguments = ArgumentsParser.parse(arguments)
        val args = LoginArgs.from(encodedArguments)
        // Login properties also take the loginEnabled flag and hints stored by initialize.
        val properties = args.toProperties(environment, loginEnabled, loginHints)
        val intent = provider.createLoginIntent(activity, properties)
        activity.startActivityForResult(intent, 1)
        screenOpen = true
        result.success(null)
    }

    companion object {
        /**
         * The only way to construct the class; it wraps a PassportProvider built over the given
         * application context.
         */
        fun create(appContext: Context): NativeProvider = NativePassportProviderImpl(PassportProvider(appContext))
    }
}
