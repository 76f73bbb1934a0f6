/*
 * Image view that is always as tall as it is wide.
 */
package tv.zenbetix.tools.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class SquareImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent measures first, then the height is set to the measured width, so a 300 by 120
        // result becomes 300 by 300.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
