package com.yandex.passport.internal.ui.sloth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.sloth.SlothWishResult
import com.yandex.passport.sloth.data.SlothParams

/** What a standalone sloth screen is made from: its activity and its extras (the session's params). */
internal class StandaloneSlothModule(val activity: ComponentActivity, val bundle: Bundle)

/** A standalone sloth screen's parts: its session's [params] and its sloth screen, whose wishes end the session. */
internal class StandaloneSlothComponent(module: StandaloneSlothModule) {
    val params = SlothParams.fromBundle(module.bundle)
    val ui = SlothSlabView(
        SlothComponentHolder(module.activity) { ViewModelProvider(module.activity)[StandaloneSlothViewModel::class.java].results.tryEmit(SlothWishResult(it)) },
    )
}
