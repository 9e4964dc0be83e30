package com.yandex.passport.internal.ui.domik

/** What the user chose about the mailing on registering (nothing when the choice was not shown). */
enum class MailingSubscription { NOT_SHOWN, SUBSCRIBED, UNSUBSCRIBED }
