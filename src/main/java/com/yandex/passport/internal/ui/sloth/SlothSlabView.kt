/*
 * Slab view whose built UI is the holder's lazily created SlothUi, so repeated builds return one
 * instance.
 */
package com.yandex.passport.internal.ui.sloth

import android.widget.FrameLayout
import com.yandex.passport.sloth.ui.SlothUi
import slab.ViewSlab

internal class SlothSlabView(
    private val slabProvider: SlothComponentHolder,
) : ViewSlab<FrameLayout>() {

    override fun onBuildUi(): SlothUi {
        return slabProvider.ui
    }
}
