/*
 * View helpers for animation and the soft keyboard: rotation and continuous fade play XML
 * animation resources, the fades animate alpha and switch visibility, and keyboard hiding uses
 * this view's window token.
 */
package si.welvevio.allhours_pro.extensions

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

fun View.startRotateAnimation(){
        startAnimation(AnimationUtils.loadAnimation(context, si.welvevio.allhours_pro.R.anim.rotation))
}

fun View.fadeIn(millis:Long, onEnd: (()->Unit)? = null) {
        // Made visible before animating so the alpha rise can be seen.
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(millis).onAnimationEnd {
                onEnd?.invoke()
        }.start()
}

fun View.fadeOut(millis:Long, onEnd: (()->Unit)? = null) {
        animate().alpha(0f).setDuration(millis).onAnimationEnd {
                // Set to GONE only after the fade finishes, so the view then stops taking layout
                // space.
                visibility = View.GONE
                onEnd?.invoke()
        }.start()
}

fun View.hideKeyboardIfPossible(){
        val imm: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.continuousFade(){
        startAnimation(AnimationUtils.loadAnimation(context, si.welvevio.allhours_pro.R.anim.fade_continuous))
}
