package com.yandex.passport.internal.ui.challenge.changecurrent

import com.yandex.passport.internal.entities.Uid
import ug.a_2

internal interface SetCurrentAccountComponent {

    fun getSessionProvider(): a_2<SetCurrentAccountSession>

    /**
     * The view model and the uid are both supplied here before build().
     */
    interface Builder {
        fun viewModel(viewModel: SetCurrentAccountViewModel): Builder

        fun uid(uid: Uid): Builder

        fun build(): SetCurrentAccountComponent
    }

}
