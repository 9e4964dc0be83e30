package com.yandex.passport.internal

import com.yandex.passport.internal.account.MasterAccount

/** An account of this SDK's own kind (the stored [ModernAccount]), as opposed to one another SDK put in the account list. */
interface PassportAccount : MasterAccount
