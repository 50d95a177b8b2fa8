/*
 * Wraps a no-argument block as an Animator.AnimatorListener that runs the block whenever an
 * animation ends; start, repeat and cancel callbacks do nothing.
 */
package com.nx.kv.commonextensions

import android.animation.Animator

internal class AnimatePropsWrapperOnEndListener constructor(private val block: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        block.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}
