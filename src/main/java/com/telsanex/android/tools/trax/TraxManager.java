/*
 * Queues tracking records as JSON strings under one key in the default SharedPreferences and
 * leaves delivery to TraxDispatcherService. init creates the single instance and schedules
 * repeating dispatch. track and trackEvent build a Trax and pass it through enqueue to store.
 * loadQueue, mergeQueue and clearQueue read, restore or empty the persisted set, and they update
 * the in-memory queueSize when an instance exists.
 */
package com.telsanex.android.tools.trax;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telsanex.android.tools.analytics2.StringResources;
import com.telsanex.android.tools.trax.model.Trax;
import com.telsanex.android.tools.trax.service.TraxDispatcherService;
import com.telsanex.android.tools.trax.source.TraxSource;

import java.util.LinkedHashSet;
import java.util.Set;

public class TraxManager {

    private static final String logTag = "TAG" + TraxManager.class.getSimpleName();

    private static TraxManager instance;

    private Context context;
    private static Gson gson;
    /**
     * In-memory count of queued items. It starts at zero for each new instance, whatever is
     * already persisted, so the first enqueue after that schedules dispatch.
     */
    private int queueSize;

    private TraxManager(Context c) {

        if(c == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        context = c;
    }

    /**
     * Must run before track or trackEvent, because enqueue dereferences the instance. A second
     * call keeps the first context but still schedules dispatch again with c.
     */
    public static void init(Context c) {

        if(instance == null) {
            instance = new TraxManager(c);
        }

        TraxDispatcherService.scheduleRepeating(c);
    }

    public static void track(TraxSource source) {
        enqueue(Trax.with(source));
    }

    public static void trackEvent(TraxSource source, String category, String action, String label, String value) {
        Trax trax = Trax.with(source);

        trax.category = source.getCategory();

        // Joins the four parts with underscores. For example, video, play, intro and 5 give
        // video_play_intro_5, and a null part appears as the text null.
        trax.event = category + "_"  + action + "_" + label + "_" + value;

        enqueue(trax);
    }
    private static synchronized void enqueue(Trax trax) {

        // Schedule if the queue is empty, then add the new item
        if(instance.queueSize == 0) {
            TraxDispatcherService.scheduleRepeating(instance.context);
        }

        store(instance.context, trax);
    }

    public static synchronized Set<String> loadQueue(Context context) {
        // Copies the stored set so that callers may change it without altering the set instance
        // that SharedPreferences returned.
        return new LinkedHashSet<>(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("KEY_PREF_TRAX_STACK", new LinkedHashSet<String>()));
    }

    private static synchronized void store(Context context, Trax trax) {

        // Gson is built once, on first store, with the date format taken from the string resource,
        // and it is reused for every later record.
        if(gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat(context.getString(StringResources.trax_date_format));
            gson = builder.create();
        }

        // serialize trax for persistence
        String jsonRepresentation = gson.toJson(trax);

        // add new item to the stack
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // get current stack of items persisted
        Set<String> res = loadQueue(context);
        // Because the queue is a set, an identical JSON string is kept only once.
        res.add(jsonRepresentation);

        // add the item and update SharedPrefs
        editor.putStringSet("KEY_PREF_TRAX_STACK", res);
        editor.apply();

        instance.queueSize++;

        StringBuilder str = new StringBuilder();
        str.append("Added new Trax to queue (").append(instance.queueSize).append(") : ");
        str.append(jsonRepresentation);

    }

    public static synchronized void mergeQueue(Context context, Set<String> itemsToPersist) {

        // Merge the items back into the persisted queue
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        Set<String> res = loadQueue(context);
        res.addAll(itemsToPersist);
        editor.putStringSet("KEY_PREF_TRAX_STACK", res);
        editor.apply();

        // The preferences are written even when there is no instance. Only the counter needs the
        // instance, and it is reset to the size of the merged set.
        if (instance == null) return;
        instance.queueSize = res.size();
        StringBuilder str = new StringBuilder();
        str.append("New queue size : ").append(instance.queueSize);
    }

    public static void clearQueue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("KEY_PREF_TRAX_STACK", new LinkedHashSet<String>());
        editor.apply();

        if(instance != null) {
            instance.queueSize = 0;
        }
    }

    /**
     * Does nothing before init, because scheduling needs the instance's context.
     */
    public static void dispatch() {
        if (instance != null) TraxDispatcherService.scheduleLater(instance.context);
    }

}
