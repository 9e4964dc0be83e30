// Pending: called by RegistrationRouter; the phone registration part brings in the real one and deletes this file.
package com.yandex.passport.internal.interaction

import com.yandex.passport.internal.ui.domik.RegTrack

internal class PasswordRegistrationInteraction {
    fun register(track: RegTrack): Unit = TODO("phone registration part")
}
