/*
 * Sends page views and events to the Answers analytics service through one lazily created,
 * process-wide instance. Building it sets up Crashlytics with its core turned off unless a
 * resource flag enables it and registers it with Fabric. It then reads a separate Answers flag
 * into the inherited enabled field. trackPage logs a content view built from the page's title,
 * category and path. trackEvent turns interaction/share pairs into share events and every other
 * pair into a custom event.
 */
package com.telsanex.android.tools.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.telsanex.android.config.WitnessFlags;
import com.telsanex.android.tools.analytics.core.BaseTracker;
import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;

import io.fabric.sdk.android.Fabric;

/**
 * Tracker which logs analytics to crashlytics
 */
public class AnswersTracker extends BaseTracker {

    private static final String TAG = "TAG-" + AnswersTracker.class.getSimpleName();

    private static AnswersTracker instance;

    private AnswersTracker(@NonNull Context _context) {
        // This one needs a special process
        // -> Build the crashlytics kit and inject it into Fabric.
        final boolean crashlyticsEnabled = _context.getResources().getBoolean(WitnessFlags.WITNESS_CRASHLYTICS_enabled);

        // When the Crashlytics flag is false, the kit is still built and registered, but with a
        // disabled core.
        final Crashlytics crashlytics = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(!crashlyticsEnabled).build()).build();
        // Uses the application context, so the Fabric setup is not tied to the lifetime of the
        // page that triggered it.
        Fabric.with(_context.getApplicationContext(), crashlytics);

        enabled = _context.getResources().getBoolean(WitnessFlags.WITNESS_ANSWERS_enabled);
    }

    @NonNull
    public static synchronized Tracker2 getInstance(@NonNull TrackedPage origin) {
        // Synchronized lazy creation: the first caller's context builds the instance, and later
        // calls return it whatever origin they pass.
        if (instance == null) {
            instance = new AnswersTracker(origin.getApplicationContext());
        }
        return instance;
    }

    @Override
    public final void trackPage(@NonNull TrackedPage origin) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(origin.getPageTitle())
                .putContentType(origin.getCategory())
                .putContentId(origin.getPath()));
    }

    @Override
    public final void trackEvent(@NonNull TrackedPage origin, @NonNull String category, @NonNull String action, @Nullable String label, @Nullable String value) {
        // Only category "interaction" with action "share" becomes a share event, with the label as
        // the share method; value is not used in either branch.
        if ("interaction".equals(category) && "share".equals(action)) {
            Answers.getInstance().logShare(new ShareEvent()
                    .putMethod(label)
                    .putContentName(origin.getPageTitle())
                    .putContentType(origin.getCategory())
                    .putContentId(origin.getPath()));
        } else {
            // Names the event by joining category and action with a space, so "video" and "play"
            // give "video play"; label and value are dropped.
            Answers.getInstance().logCustom(new CustomEvent(category + " " + action));
        }
    }
}
