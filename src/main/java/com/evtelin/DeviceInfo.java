/*
 * Collects device and app attributes once, at construction, into a string map that renders itself
 * as URL query parameters. The constructor reads the locale, the model, the OS release, the app's
 * version name, a hashed Android ID, a brand and model pair, and the screen size. Each read sits
 * in its own try block, so a read that fails only leaves out its key. stripSpaces normalizes
 * values by removing spaces and lowercasing them, and md5 hashes the ID. toString joins the
 * non-empty entries as "&key=value" pairs, so the map can follow an existing query string
 * directly.
 */
package com.evtelin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The keys are Params names and the values are already-normalized strings. toString replaces the
 * map's default rendering.
 */
public final class DeviceInfo extends HashMap<String, String> {

    /**
     * Holds the hex MD5 of the space-stripped Android ID, which is the same value stored under
     * Params.clientId.
     */
    private String androidId;

    public DeviceInfo(Context paramContext) {

        PackageManager packageManager = paramContext.getPackageManager();
        String packageName = paramContext.getPackageName();
        ContentResolver localContentResolver = paramContext.getContentResolver();

        try {
            // Locale toString gives a form such as "en_US". Any hyphens become underscores, and
            // stripSpaces then lowercases it, giving "en_us".
            String lngStr = Locale.getDefault().toString();
            put(Params.language, stripSpaces(lngStr.replaceAll("-", "_")));
        } catch (Throwable localThrowable1) {
        }
        try {
            put(Params.model, stripSpaces(Build.MODEL));
        } catch (Throwable localThrowable2) {
        }

        try {
            // For example, release "11" yields "[android]-[11]" after stripSpaces.
            put(Params.osName,
                    stripSpaces("[android]-[" + Build.VERSION.RELEASE + "]"));
        } catch (Throwable localThrowable3) {
        }

        try {
            // The package is looked up with flags 0. Its versionName goes into brackets, so "2.1"
            // becomes "[2.1]".
            PackageInfo localPackageInfo = packageManager.getPackageInfo(
                    packageName, 0);
            put(Params.appVersion,
                    "["
                            + stripSpaces(localPackageInfo.versionName)
                            + "]");
        } catch (Throwable localThrowable4) {

        }

        try {
            // If the setting is null, stripSpaces returns null and md5 throws on s.getBytes(). The
            // catch below then swallows that, and neither androidId nor clientId is set.
            androidId = md5(stripSpaces(Settings.Secure.getString(localContentResolver, Settings.Secure.ANDROID_ID)));
            put(Params.clientId, androidId);

        } catch (Throwable localThrowable5) {
        }

        try {
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append('[');
            // The regex removes every non-word character and the underscore, leaving only letters
            // and digits. For example, brand "My-Brand_X" with model "A 1" gives
            // "[mybrandx]-[a1]".
            localStringBuilder.append(stripSpaces(Build.BRAND.replaceAll(
                    "(\\W)|(_)", "")));
            localStringBuilder.append(']');
            localStringBuilder.append('-');
            localStringBuilder.append('[');
            localStringBuilder.append(stripSpaces(Build.MODEL.replaceAll(
                    "(\\W)|(_)", "")));
            localStringBuilder.append(']');
            put(Params.brandModel, localStringBuilder.toString());
        } catch (Throwable localThrowable6) {
        }

        try {
            // Uses the application context's default display. The result is width by height in
            // pixels, such as "1080x1920".
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) paramContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            put(Params.resolution, metrics.widthPixels + "x"
                    + metrics.heightPixels);
        } catch (Throwable localThrowable7) {
        }
    }

    /**
     * Hashes the string's bytes with MD5 and renders the digest as an unsigned hex number.
     * BigInteger drops leading zeros, so the result can be shorter than 32 characters. If MD5 is
     * unavailable, it returns null.
     */
    private static String md5(String s) {
        String digestValue = null;
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(s.getBytes(), 0, s.length());
            byte digest[] = localMessageDigest.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            digestValue = bigInt.toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestValue;
    }

    /**
     * Returns null for null and "" for "". Any other value loses every space character (only ' ',
     * not tabs) and is lowercased, so "Pixel 7 Pro" becomes "pixel7pro".
     */
    private static String stripSpaces(String value) {
        String str = null;
        if (value == null) {
            return str;
        } else if ("".equals(value)) {
            return value;
        } else {
            StringTokenizer st = new StringTokenizer(value, " ", false);
            StringBuffer buffer = new StringBuffer();
            while (st.hasMoreElements()) {
                buffer.append(st.nextElement());
            }
            str = buffer.toString().toLowerCase();
            return str;
        }
    }

    public final String toString() {
        StringBuilder localStringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // TextUtils.isEmpty skips both null and empty values. Pairs come out in HashMap
            // iteration order, not insertion order.
            if (!TextUtils.isEmpty(value)) {
                localStringBuilder.append("&").append(key).append("=").append(value);
            }
        }
        return localStringBuilder.toString();
    }
}
