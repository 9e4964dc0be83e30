package com.yandex.passport.internal.ui.sloth

import androidx.activity.ComponentActivity
import com.yandex.passport.internal.ui.NetworkErrors
import com.yandex.passport.sloth.ui.NetworkStatusProvider
import com.yandex.passport.sloth.ui.dependencies.UiDependencies
import com.yandex.passport.sloth.ui.dependencies.WishConsumer

/** Makes the dependencies of a sloth screen on [activity]: the SDK's error strings and the network's status. */
internal class UiDependenciesFactory(private val activity: ComponentActivity, private val networkStatus: NetworkStatusProvider) {
    fun uiDependencies(wishConsumer: WishConsumer) = UiDependencies(activity, wishConsumer, SlothErrorStringResolver(NetworkErrors()), networkStatus)
}
