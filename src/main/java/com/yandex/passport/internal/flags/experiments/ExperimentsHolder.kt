package com.yandex.passport.internal.flags.experiments

import android.content.Context
import com.yandex.passport.common.Clock

/** Settings of the experiments. */
class ExperimentsConfig

/** The experiments this process knows. */
class ExperimentsHolder(val context: Context, val clock: Clock, val config: ExperimentsConfig)
