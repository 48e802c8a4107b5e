/*
 * onAnimationEnd stays abstract, so an anonymous subclass must supply it and nothing else. A
 * cancelled animation still reaches onAnimationEnd, because Animator.cancel calls it after
 * onAnimationCancel.
 */
package app.core

import android.animation.Animator

/**
 * An [Animator.AnimatorListener] whose caller writes only onAnimationEnd; the other callbacks do
 * nothing.
 */
abstract class AnimatorEndListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
