/*
 * Sends queued tracking items to the configured host and manages the alarms that start this
 * service. Each onHandleIntent run loads the persisted JSON items, empties the store, fills in the
 * advertising ID and enqueues one JSON POST, whose SendCallback returns the items on failure. An
 * empty queue cancels the repeating alarm instead. The schedule methods start this same service
 * through AlarmManager after a delay read from integer resources.
 */
package com.telsanex.android.tools.trax.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.telsanex.android.tools.analytics2.IntegerResources;
import com.telsanex.android.tools.analytics2.StringResources;
import com.telsanex.android.tools.trax.TraxManager;
import com.telsanex.android.tools.trax.model.Trax;
import com.telsanex.android.tools.trax.model.TraxActions;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TraxDispatcherService extends IntentService {

    static final String logTag = TraxDispatcherService.class.getSimpleName();

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client;

    public TraxDispatcherService() {
        super("TraX");
        client = new OkHttpClient();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Retrieve persisted items
        Set<String> itemsToProcess = TraxManager.loadQueue(this);

        // Cancel current work if no more items to process
        if(itemsToProcess.size() == 0) {

            // Cancel any schedule if no more data to send
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // A PendingIntent built with inexact=true matches the one scheduleRepeating
            // registered, so this cancels only the repeating alarm; a one-shot alarm uses request
            // code 1 and stays set.
            alarmManager.cancel(buildPendingIntent(this, true));

            return;
        }

        // Empty the persisted queue before sending; failed items are merged back by the callback
        TraxManager.clearQueue(this);

        // Build the payload
        String advId = null;
        // 1. Advertiser ID
        try {
            // This is a blocking call, allowed here because onHandleIntent runs on the
            // IntentService worker thread. If it fails, advId stays null.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this);
            advId = info.getId();

        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // Ignore
        }

        // 2. Actions
        GsonBuilder builder = new GsonBuilder();
        // The same pattern both parses the stored items and writes the payload, so Date fields
        // must have been stored in this format.
        builder.setDateFormat(getString(StringResources.trax_date_format));
        Gson gson = builder.create();

        TraxActions traxActions = new TraxActions();

        Trax trax;
        for(String jsonTraxAction : itemsToProcess) {
            trax = gson.fromJson(jsonTraxAction, Trax.class);

            // An ID already stored on the item takes precedence; only empty ones get the current
            // ID, which may be null.
            if(TextUtils.isEmpty(trax.advId)) {
                trax.advId = advId;
            }

            traxActions.traxList.add(trax);
        }

        String jsonPayLoad = gson.toJson(traxActions);

        // Build request
        RequestBody body = RequestBody.create(jsonMediaType, jsonPayLoad);

        // Plain concatenation, with no separator added between host and endpoint.
        String streamUrl = getString(StringResources.trax_host) + getString(StringResources.trax_endpoint);
        Request.Builder requestBuilder = new Request.Builder().url(streamUrl) // Host and endpoint come from the app resources
                .addHeader(getString(StringResources.trax_custom_header_key), getString(StringResources.trax_custom_header_value));

        Request request = requestBuilder.method("POST", body).build();

        // Send data
        StringBuilder str = new StringBuilder();
        str.append("Will send ").append(itemsToProcess.size()).append(" items");

        // Returns right after enqueueing; SendCallback handles the response on an OkHttp thread
        // and receives this service and the same item set.
        client.newCall(request).enqueue(new SendCallback(this, request, itemsToProcess));
    }

    //
    // Scheduling and wake-up logic
    //

    public static void scheduleSoon(Context context) {
        final long delayInMillis = TimeUnit.SECONDS.toMillis(context.getResources().getInteger(IntegerResources.trax_soon_delay_seconds));
        schedule(context, delayInMillis, false);
    }

    public static void scheduleLater(Context context) {
        final long delayInMillis = TimeUnit.MINUTES.toMillis(context.getResources().getInteger(IntegerResources.trax_later_delay_minutes));
        schedule(context, delayInMillis, false);
    }

    public static void scheduleRepeating(Context context) {
        final long delayInMillis = TimeUnit.MINUTES.toMillis(context.getResources().getInteger(IntegerResources.trax_repeat_delay_minutes));
        schedule(context, delayInMillis, true);
    }

    private static void schedule(Context context, long delay, boolean inexact) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Wall-clock trigger time: a 30-second soon delay gives now + 30000 ms. AlarmManager.RTC
        // does not wake a sleeping device, so the alarm is delivered when the device next wakes.
        final long alarmTriggerAt = Calendar.getInstance().getTimeInMillis() + delay;

        if(inexact) { // Inexact repeating schedule
            // The repeat interval equals the first delay: 15 minutes gives a first trigger at now
            // + 900000 ms, then roughly every 900000 ms.
            alarmManager.setInexactRepeating(AlarmManager.RTC, alarmTriggerAt, delay, buildPendingIntent(context, true));
        } else { // One-shot schedule after the delay
            alarmManager.set(AlarmManager.RTC, alarmTriggerAt, buildPendingIntent(context, false));
        }
    }

    private static PendingIntent buildPendingIntent(Context context, boolean inexact) {
        // Request code 0 for repeating and 1 for one-shot keeps the two alarm kinds apart. With
        // FLAG_UPDATE_CURRENT, scheduling the same kind again reuses one PendingIntent, so
        // AlarmManager replaces the earlier alarm rather than adding another.
        final int alarmFlags = inexact ? 0 : 1;
        Intent intent = new Intent(context, TraxDispatcherService.class);

        return PendingIntent.getService(context, alarmFlags, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
