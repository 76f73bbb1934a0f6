/*
 * A singleton client that turns TrackingParams into HTTP GET URLs and delivers them. track chooses
 * by offline mode: it either stores the URL directly or enqueues a Hit for QueueRunner on a
 * one-thread executor. buildUrl assembles the host and site, the params, device info, timestamps
 * and launch counters kept in shared preferences. sendUrl issues the request, or for URLs over
 * 1600 characters it splits them into numbered parts and enqueues those instead. sendHit removes a
 * stored row once its URL has been sent.
 */
package com.evtelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public final class TrackingClient {
    /**
     * Used as a queue and guarded by synchronizing on it. enqueue adds at the front and
     * QueueRunner pops from the end.
     */
    final Stack<Hit> pending;
    /**
     * Created once by getInstance. Later calls return it and ignore their arguments.
     */
    private static TrackingClient instance = null;
    /**
     * One thread, so QueueRunner runs execute one at a time and database and network work is
     * serialized.
     */
    private final ScheduledThreadPoolExecutor executor;
    private final Runnable queueRunner;
    private String scheme;
    private String subdomain;
    private String siteNumber;
    private String secondarySite;
    private String domain;
    private Context context;
    private long daysSinceLastLaunch;
    /**
     * Counts URLs built by this process, so daysSinceLastLaunch is appended only to the first two.
     */
    private int daysCount;
    /**
     * Loaded from and saved to shared preferences, so it counts first-launch URLs across process
     * restarts.
     */
    private int firstLaunchCount;
    private String firstLaunchDate;
    SimpleDateFormat timeFormat;

    HitDatabase database;
    private DeviceInfo deviceInfo;
    ConnectivityState connectivity;

    public OfflineMode offlineMode;

    private TrackingClient(Context paramContext, String subdomain, String siteId, String _secondarySite, OfflineMode paramOfflineMode) {
        this.scheme = "http";
        this.pending = new Stack<Hit>();
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.queueRunner = new QueueRunner(this);
        this.subdomain = subdomain;
        this.siteNumber = siteId;
        this.secondarySite = _secondarySite;
        this.offlineMode = paramOfflineMode;
        // The request host is the subdomain followed by this domain.
        this.domain = ".xiti.com";
        this.context = paramContext;

        timeFormat = new SimpleDateFormat("HH'x'mm'x'ss", Locale.getDefault());
        database = new HitDatabase(paramContext);
        connectivity = new ConnectivityState(paramContext);
        deviceInfo = new DeviceInfo(paramContext);

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences("ATPrefs", 0);
        this.firstLaunchDate = localSharedPreferences.getString("ATFirstLaunch", "");
        this.firstLaunchCount = localSharedPreferences.getInt("ATFirstLaunchCount", 0);
        this.daysCount = 0;

        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String lastLaunch = localSharedPreferences.getString("ATLastLaunch", "");
        Date currentDate = new Date();
        // With no stored last launch, the days since the last launch count as 0.
        if (lastLaunch.length() == 0) {
            this.daysSinceLastLaunch = 0L;
        } else {
            try {
                // Whole days since midnight of the stored date, truncated. If the stored date is
                // yesterday and it is now 15:00, 39 hours divided by 24 gives 1.
                this.daysSinceLastLaunch = ((currentDate.getTime() - localSimpleDateFormat.parse(lastLaunch).getTime()) / DateUtils.DAY_IN_MILLIS);
            } catch (ParseException localParseException) {
                localParseException.printStackTrace();
            }
        }
        // Today's date is saved only after the gap is computed, so the next launch measures from
        // this one. commit writes synchronously.
        localSharedPreferences.edit().putString("ATLastLaunch", localSimpleDateFormat.format(currentDate)).commit();
    }

    /**
     * A new client always starts in OfflineModeNever. The public offlineMode field can be changed
     * afterwards.
     */
    public static TrackingClient getInstance(Context context, String subdomain, String siteId, String secondarySite) {
        if (instance == null) {
            instance = new TrackingClient(context, subdomain, siteId, secondarySite, OfflineMode.OfflineModeNever);
        }
        return instance;
    }

    public static void track(TrackingParams paramTrackingParams) {
        if (instance == null) {
            logError("Error when trying to use ATTag",
                     new IllegalStateException("ATTag must be initialized before use."));
        } else {
            // In always-offline mode, no network attempt is made. The URL is built with "offline"
            // and written straight to the database. QueueRunner replays it on a later run when a
            // network is available.
            if (instance.offlineMode == OfflineMode.OfflineModeAlways) {
                paramTrackingParams.setConnectionType("offline");
                String requestString = instance.buildUrl(paramTrackingParams);
                instance.database.insertHit(new Hit(requestString));
            } else if (instance.offlineMode == OfflineMode.OfflineModeRequired) {
                // hits that cannot be sent are stored until the network is available
                instance.enqueue(new Hit(paramTrackingParams, false, Hit.noId));
            } else if (instance.offlineMode == OfflineMode.OfflineModeNever) {
                // regular tracking mode
                instance.enqueue(new Hit(paramTrackingParams, true, Hit.noId));
            }
        }
    }

    final String buildUrl(TrackingParams parameters) {
        StringBuilder builder = new StringBuilder(this.scheme);

        builder.append("://").append(this.subdomain).append(this.domain).append("/hit.xitif?s=")
                .append(this.siteNumber).append("&vtag=1.3.000");

        if (parameters != null) {
            builder.append(parameters.toString());
            // The secondary site is added only when the params lack "s2" and a value is
            // configured. It is URL-encoded with the platform default charset.
            if (!parameters.containsKey(Params.siteId) && !TextUtils.isEmpty(this.secondarySite)) {
                builder.append('&').append(Params.siteId).append('=');
                builder.append(URLEncoder.encode(this.secondarySite));
            }
        } else if (!TextUtils.isEmpty(this.secondarySite)) {
            builder.append('&').append(Params.siteId).append('=');
            builder.append(URLEncoder.encode(this.secondarySite));
        }

        // DeviceInfo.toString supplies "&key=value" pairs for its non-empty entries.
        builder.append(this.deviceInfo);
        builder.append('&').append(Params.timestamp).append('=');
        appendTime(builder, System.currentTimeMillis());

        String strTime = this.timeFormat.format(new Date());
        builder.append('&').append(Params.localTime).append('=').append(URLEncoder.encode(strTime));

        builder.append('&').append(Params.isFirstLaunch).append('=');
        // The first two URLs built since install get "1" and the stored count goes up each time.
        // The first time, the first-launch date is also set to today and saved.
        if (firstLaunchCount < 2) {
            SharedPreferences localSharedPreferences = this.context.getSharedPreferences("ATPrefs", 0);
            if (this.firstLaunchDate == "") {
                firstLaunchDate = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date());
                localSharedPreferences.edit().putString("ATFirstLaunch", this.firstLaunchDate).commit();
            }
            firstLaunchCount += 1;
            localSharedPreferences.edit().putInt("ATFirstLaunchCount", firstLaunchCount).commit();
            builder.append("1");
            // A non-null referrer is appended as it is returned, without encoding here.
            String referrer = InstallReferrerReceiver.getReferrer(this.context);
            if (referrer != null) {
                builder.append('&').append(Params.referrerStore).append('=').append(referrer);
            }
        } else {
            builder.append("0");
        }

        builder.append('&').append(Params.firstLaunchDate).append('=').append(this.firstLaunchDate);
        if (this.daysCount < 2) {
            builder.append('&').append(Params.daysSinceLastLaunch).append('=').append(this.daysSinceLastLaunch);
            this.daysCount += 1;
        }
        if (parameters != null && parameters.taskMode == TaskMode.TASK) {
            builder.append('&').append("bg=task");
        }

        return builder.toString();
    }

    /**
     * URLs of 1600 characters or fewer are sent directly. Longer ones are split by splitLongUrl,
     * which returns the parts with the base URL last. Each part is enqueued as base + part, and
     * true is returned at once. For example, three parts plus the base give size 4 and three
     * enqueued hits.
     */
    final private boolean sendUrl(String url) { // returns success
        boolean success = false;
        if (url.length() > 1600) {
            ArrayList<String> list = splitLongUrl(url);
            int size_minus_1 = list.size() - 1;
            for (int i = 0; i < size_minus_1; i++) {
                String ossid = new StringBuilder(String.valueOf(list.get(size_minus_1))).append(list.get(i)).toString();
                enqueue(new Hit(ossid));
            }
            success = true;
        } else {
            HttpGet localHttpGet = new HttpGet(url);
            try {
                // The shared HTTP client holder is created lazily on first use.
                if (HttpClientHolder.instance == null) {
                    HttpClientHolder.instance = new HttpClientHolder();
                }
                HttpResponse localHttpResponse = HttpClientHolder.instance.client.execute(localHttpGet);
                // A null response counts as failure. Any response, whatever its status code,
                // counts as success, so a 500 still returns true.
                if (localHttpResponse == null) {
                    StringBuilder localStringBuilder2 = new StringBuilder("AT.RequestNoResponse(").append(url).append(")");
                } else {
                    StringBuilder localStringBuilder1 = new StringBuilder("AT.RequestSent ").append(
                            localHttpResponse.getStatusLine().getStatusCode()).append(" url(").append(url).append(")");
                    success = true;
                }
            } catch (ClientProtocolException e) {
                logError("ClientProtocolException AT.doRequest(" + url + ") !", e);
            } catch (IOException e) {
                logError("IOException AT.doRequest(" + url + ") !", e);
            } finally {
                // abort runs in every case and releases the request's connection.
                localHttpGet.abort();
            }
        }
        return success;
    };

    final boolean sendHit(Hit paramHit) {
        boolean sent = sendUrl(paramHit.url);
        // Only stored hits, those with an id, are deleted, and only after a successful send, so
        // they are not replayed again.
        if ((paramHit.id != Hit.noId) & sent) {
            database.deleteHit(paramHit.id);
        }
        return sent;
    }

    private static void logError(String paramString, Exception paramException) {
        new StringBuilder("AT Exception :").append(paramString).append(" \t  Error message :").append(paramException.getMessage());
    }

    /**
     * Appends milliseconds as seconds plus the decimal fraction from Double.toString. For example,
     * 1500 gives 1 and ".5", producing "1.5", and 2000 gives "2.0".
     */
    public static void appendTime(StringBuilder paramStringBuilder, long paramLong) {
        double d1 = paramLong / 1000.0D;
        long l1 = (long) d1;
        paramStringBuilder.append(l1);
        String str = Double.toString(d1 - l1);
        paramStringBuilder
                .append(str.length() > 1 ? str.substring(1) : "");
    }

    /**
     * Rebuilds an oversized URL as parts that each fit, together with the base, in 1600
     * characters. The list parameters ati, atc, pdtl, stc and dz are first removed from the URL.
     * The remaining "&" pairs are packed greedily into parts, leaving 30 characters plus the
     * length of a seconds timestamp as headroom. Long list values are then added piece by piece,
     * and every part gets a shared "mh" header. The base URL is added last.
     */
    private static ArrayList<String> splitLongUrl(String paramString) {
        ArrayList<String> localArrayList = new ArrayList<String>();
        HashMap<String, String[]> localHashMap = new HashMap<String, String[]>();
        // The digit count of the current time in seconds, reserved in every length check.
        int timestampLength = String.valueOf(System.currentTimeMillis() / 1000).length();

        Map<String, String> localTreeMap = new HashMap<String, String>();
        localTreeMap.put(Params.actionTags, ",");

        localTreeMap.put(Params.actionCategory, ",");

        localTreeMap.put("pdtl", "|");

        localTreeMap.put(Params.storeCategory, ",");

        localTreeMap.put("dz", "|");

        Iterator<Map.Entry<String, String>> localIterator = localTreeMap
                .entrySet().iterator();

        String strippedUrl = paramString;

        while (localIterator.hasNext()) {
            String key = localIterator.next().getKey();
            if (!paramString.contains(key)) {
                continue;
            }
            // The value starts one character after the key, skipping the "=", and ends at the next
            // "&".
            String value = paramString.substring(1 + (key.length() + paramString.indexOf(key)));

            int k = value.indexOf("&");
            if (k > 0) {
                value = value.substring(0, k);
            }
            strippedUrl = strippedUrl.replace("&" + key + "="
                    + value, "");
            // Only values over 1600 characters are kept for re-adding, split on the URL-encoded
            // separator: "," becomes "%2C" and "|" becomes "%7C".
            if (value.length() > 1600) {
                try {
                    localHashMap.put(key,
                                     value.split(URLEncoder.encode(localTreeMap.get(key),
                                                                  "UTF-8")));
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                    localUnsupportedEncodingException.printStackTrace();
                }
            }
        }

        // Everything before the first "&" is the base, the scheme through "?s=...". It is taken
        // out of the pair list.
        List<String> localList1 = Arrays.asList(strippedUrl.split("&"));
        List<String> localList2 = new ArrayList<String>(localList1);
        String baseUrl = localList2.get(0);
        localList2.remove(baseUrl);
        int j = 0;
        if (localArrayList.size() != 0) {
            j = localArrayList.get(0).length();
        }
        int partIndex = 0;
        for (String str5 : localList2) {
            // The current length is the base plus the part now being filled.
            j = baseUrl.length() + (localArrayList.isEmpty() ? 0 : localArrayList.get(partIndex).length());
            if (j + str5.length() + 30 + timestampLength <= 1600) {
                if (localArrayList.size() == 0) {
                    // The first pair that fits opens part 0.
                    localArrayList.add("&" + str5);
                    continue;
                }
                localArrayList.set(partIndex, localArrayList.get(partIndex) + "&"
                        + str5);
            }

            else {
                // A pair that does not fit opens a new part.
                partIndex++;
                if (baseUrl.length() + str5.length() + 30 + timestampLength < 1600) {

                    localArrayList.add("&" + str5);
                } else {

                    // A pair too long even for an empty part is truncated to fit and marked with
                    // "AT_HITERROR".
                    String str6 = "&AT_HITERROR&"
                            + str5.substring(0,
                                             1600 - 30 - timestampLength - baseUrl.length() - "&AT_HITERROR&".length());
                    localArrayList.add(str6);
                }
            }
        }

        for (Map.Entry<String, String[]> localEntry : localHashMap.entrySet()) {
            String key = localEntry.getKey();
            String str2 = "&" + key + "=";
            boolean bool = false;

            for (int n = 0; n < localEntry.getValue().length; n++) {
                String separator = localTreeMap.get(key);
                String[] pieces = localHashMap.get(key);

                int pieceLength = pieces[n].length();
                if (baseUrl.length() + localArrayList.get(partIndex).length() + pieceLength + 30 + timestampLength <= 1600) {

                    // "&key=" is written once before the first piece of a value. Each overflow
                    // part repeats it before continuing.
                    if (!bool) {
                        localArrayList.set(partIndex, localArrayList.get(partIndex)
                                + str2);
                        bool = true;
                    }

                    localArrayList.set(partIndex,
                                       localArrayList.get(partIndex)
                                               + pieces[n]
                                               + separator);
                } else {

                    localArrayList.add(str2);
                    partIndex++;

                    if (pieceLength + baseUrl.length() + 30 + timestampLength < 1600) {
                        localArrayList.set(partIndex,
                                           localArrayList.get(partIndex)
                                                   + pieces[n] + separator);
                    } else {
                        // A piece too long for an empty part is replaced by the marker
                        // "AT_HITERROR".
                        localArrayList.set(partIndex,
                                           localArrayList.get(partIndex)
                                                   + "AT_HITERROR"
                                                   + separator);
                    }
                }

            }

        }

        // A random number below 10,000,000 that, with the current time, identifies this split.
        long l = 0L
                + (long) (10000000.0D * new Random().nextDouble());
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(new Date());
        int i3 = localCalendar.get(Calendar.HOUR_OF_DAY);
        int i4 = localCalendar.get(Calendar.MINUTE);
        int i5 = localCalendar.get(Calendar.SECOND);
        // For example, 14:05:09 with random 42 gives "14050942".
        String str8 = String.format(Locale.getDefault(),
                                    "%02d%02d%02d%d", new Object[]{Integer.valueOf(i3),
                                                                   Integer.valueOf(i4),
                                                                   Integer.valueOf(i5),
                                                                   Long.valueOf(l)});

        // Each part is prefixed with its 1-based index, the total and the shared id. With 3 parts,
        // the first begins "&mh=1-3-14050942-".
        for (int i6 = 0; i6 < localArrayList.size(); i6++) {
            localArrayList.set(
                    i6,
                    "&mh="
                            + String.valueOf(i6 + 1) + "-"
                            + localArrayList.size() + "-"
                            + str8 + "-"
                            + localArrayList.get(i6));
        }
        // The base goes last, which is where sendUrl reads it from.
        localArrayList.add(baseUrl);
        return localArrayList;
    }

    private void enqueue(Hit paramHit) {
        try {
            // The hit is inserted at the front under the stack's lock, and one runner execution is
            // scheduled per hit. Any exception here is ignored.
            synchronized (pending) {
                pending.add(0, paramHit);
            }
            executor.execute(queueRunner);
        } catch (Exception localException) {
        }
    }
}
