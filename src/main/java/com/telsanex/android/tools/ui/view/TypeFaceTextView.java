/*
 * AppCompatTextView subclass whose three constructors only forward to the parent, so it behaves as
 * a plain text view; the attribute-set forms let XML layouts inflate it.
 */
package com.telsanex.android.tools.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypeFaceTextView extends AppCompatTextView {

    public TypeFaceTextView(Context context) {
        super(context);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
