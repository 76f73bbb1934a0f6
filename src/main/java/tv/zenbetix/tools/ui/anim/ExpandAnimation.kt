/*
 * Animates a LinearLayout child's layout weight from a start to an end value, reassigning its
 * layout params on every frame so the parent lays the children out again.
 */
package tv.zenbetix.tools.ui.anim

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout

class ExpandAnimation(private val targetView: LinearLayout,
                      private val startWeight: Float,
                      endWeight: Float) : Animation() {

    private val deltaWeight: Float = endWeight - startWeight

    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val layoutParams = targetView.layoutParams as LinearLayout.LayoutParams
        // Linear in interpolated time: start 1 and end 3 give weight 2 at time 0.5.
        layoutParams.weight = startWeight + deltaWeight * interpolatedTime
        targetView.layoutParams = layoutParams
    }
}
