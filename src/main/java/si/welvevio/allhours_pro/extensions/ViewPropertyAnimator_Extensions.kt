/*
 * Attaches a listener that calls onEnd whether the animation finishes or is cancelled, and returns
 * the animator for chaining.
 */
package si.welvevio.allhours_pro.extensions

import android.animation.Animator
import android.view.ViewPropertyAnimator

inline fun ViewPropertyAnimator.onAnimationEnd(crossinline onEnd: () -> Unit): ViewPropertyAnimator {
    // setListener replaces any listener already set on this animator.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator?) {
            onEnd()
        }

        override fun onAnimationEnd(animation: Animator?) {
            onEnd()
        }

        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
    })
    return this
}
