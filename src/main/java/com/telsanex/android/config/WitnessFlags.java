/*
 * Each constant holds the R.bool resource id of one analytics switch, not its value, so callers
 * read the actual on or off state through Resources.getBoolean with that id.
 */
package com.telsanex.android.config;

import com.telsanex.voicistars.R;

public final class WitnessFlags {
    public static final int WITNESS_CRASHLYTICS_enabled = R.bool.WITNESS_CRASHLYTICS_enabled;
    public static final int WITNESS_ANSWERS_enabled = R.bool.WITNESS_ANSWERS_enabled;
    public static final int WITNESS_GGA_enabled = R.bool.WITNESS_GGA_enabled;
    public static final int WITNESS_GGA_v2_enabled = R.bool.WITNESS_GGA_v2_enabled;
    public static final int WITNESS_TRAX_enabled = R.bool.WITNESS_TRAX_enabled;
    public static final int WITNESS_XITI_enabled = R.bool.WITNESS_XITI_enabled;
}
