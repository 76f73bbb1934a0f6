/*
 * Opens a chooser for sending plain text to another app; createChooser shows the picker every
 * time, titled with the shareOn string, rather than using a remembered default.
 */
package com.telsanex.android.tools.share;

import android.content.Context;
import android.content.Intent;

import com.telsanex.voicistars.R;

public final class ShareUtils {

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.shareOn)));
    }
}
