package com.yandex.passport.internal.ui.router

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.internal.properties.LoginProperties
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The login screen (PassportApi.createLoginIntent), shown as nothing: on its first start it asks
 * [LoginRouterViewModel] where the sign-in goes, starts that screen and finishes with its result as it came.
 */
internal class LoginRouterActivity : ComponentActivity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = ViewModelProvider(this)[LoginRouterViewModel::class.java]
        // subscribed before onFirstStart emits: routingData replays nothing
        lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
            model.routingData.collect { startActivityForResult(model.createRoutingIntent(this@LoginRouterActivity, it), REQUEST_ROUTE) }
        }
        if (savedInstanceState == null) model.onFirstStart(this, LoginProperties.fromBundle(intent.extras!!))
    }

    @Deprecated("as the routed screen answers")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }

    companion object {
        private const val REQUEST_ROUTE = 1

        fun createIntent(context: Context, properties: LoginProperties): Intent =
            Intent(context, LoginRouterActivity::class.java).putExtras(properties.toBundle())
    }
}
