package com.yandex.passport.sloth.ui.dependencies

import androidx.activity.ComponentActivity
import com.yandex.passport.sloth.ui.NetworkStatusProvider
import com.yandex.passport.sloth.ui.ProcessEventAction
import com.yandex.passport.sloth.ui.string.SlothStringResolver

/** Takes the screen's wishes. */
fun interface WishConsumer {
    fun onWish(wish: ProcessEventAction)
}

/** What a sloth screen needs of its host: the activity it is on, who takes its wishes, its strings and the network's status. */
class UiDependencies(
    val activity: ComponentActivity,
    val wishConsumer: WishConsumer,
    val stringResolver: SlothStringResolver,
    val networkStatusProvider: NetworkStatusProvider,
)
