/*
 * Builds an Android AnimatorSet from a nested block. Each view's Target collects its own
 * ObjectAnimators, Targets gathers them, and AnimatorBuilder plays them all together under one
 * shared duration.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import time.TimeValue

/** An animator built by [block]: the animations of its targets, played together. */
fun animator(block: AnimatorBuilder.() -> Unit): Animator = AnimatorBuilder().apply(block).build()

class AnimatorBuilder {
    private val animators = mutableListOf<Animator>()
    private var durationMillis = 300L

    fun targets(block: Targets.() -> Unit) {
        animators += Targets().apply(block).animators
    }

    // Converts the TimeValue's seconds to milliseconds, so 2 seconds gives 2000 ms; until this is
    // called, the duration stays 300 ms.
    fun duration(duration: TimeValue) {
        durationMillis = duration.seconds * 1000L
    }

    // Setting the duration on the AnimatorSet overrides each child animator's own duration, so
    // every view animates for the same time.
    fun build(): Animator = AnimatorSet().apply { playTogether(animators); duration = durationMillis }

    class Targets {
        val animators = mutableListOf<Animator>()

        operator fun invoke(view: View, block: Target.() -> Unit) {
            animators += Target(view).apply(block).animators
        }
    }

    class Target(private val view: View) {
        val animators = mutableListOf<Animator>()

        fun alpha(from: Float, to: Float) {
            animators += ObjectAnimator.ofFloat(view, View.ALPHA, from, to)
        }
    }
}
