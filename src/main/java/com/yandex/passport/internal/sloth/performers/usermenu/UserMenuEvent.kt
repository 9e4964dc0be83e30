package com.yandex.passport.internal.sloth.performers.usermenu

/** What the user did on the user menu's page: performed its item [action] (with its [data]). */
sealed class UserMenuEvent {
    data class Performed(val action: String, val data: String?) : UserMenuEvent()
}
