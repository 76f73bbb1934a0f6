/*
 * AppCompatButton subclass whose constructors only forward to the parent, so it draws as a plain
 * button; the attribute-set constructors let XML layouts inflate it.
 */
package com.telsanex.android.tools.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TypeFaceButton extends AppCompatButton {

    public TypeFaceButton(Context context) {
        super(context);
    }

    public TypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeFaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
