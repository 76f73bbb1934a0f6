/*
 * Compile-time int constants that identify this package's integer resources; code passes a
 * constant to a resource lookup to get the real value, rather than using the constant itself.
 */
package tv.zenbetix.voicistars;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131623939;
    public static final int abc_config_activityShortDur = 2131623940;
    public static final int abc_max_action_buttons = 2131623936;
    public static final int bottom_sheet_slide_duration = 2131623941;
    public static final int cancel_button_image_alpha = 2131623942;
    public static final int design_snackbar_text_max_lines = 2131623937;
    public static final int google_play_services_version = 2131623943;
    public static final int status_bar_notification_info_maxnum = 2131623944;
    /**
     * The trax entries are identifiers only, so their delays and threshold come from the
     * resources, not from these numbers.
     */
    public static final int trax_later_delay_minutes = 2131623945;
    public static final int trax_repeat_delay_minutes = 2131623946;
    public static final int trax_soon_delay_seconds = 2131623947;
    public static final int trax_threshold = 2131623948;
    public static final int ua_iam_animation_duration = 2131623938;
    public static final int ucrop_progress_loading_anim_time = 2131623949;
}
