/*
 * Drives page hits and raw parameter maps through the tracking client and checks the URLs it hands
 * over for sending. setUp replaces the shared HttpClientHolder with one whose private client is a
 * proxy that stores each executed request's URI in requests, and it reports Wi-Fi as up. Each test
 * first calls xiti() to build the shared client and tracker, then tracks, then uses await until
 * the expected number of URLs has arrived, because they are not there yet when the track call
 * returns.
 */
package com.evtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.telsanex.android.tools.analytics.XitiTracker;
import com.telsanex.android.tools.analytics2.StringResources;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import tv.zenbetix.voicistars.AppTestCase;
import tv.zenbetix.voicistars.SettingsPushTrackingTest;
import tv.zenbetix.voicistars.ui.StarsTrackingContext;

/**
 * Xiti hits through com.evtelin up to the HTTP request they build. The host is fixed to *.xiti.com, so the HTTP client
 * only records the requests it is handed: nothing is sent.
 */
public class XitiRulesTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the proxy may append from another thread than the one that reads the
     * list in await conditions.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        SettingsPushTrackingTest.resetTrackers();
        HttpClientHolder holder = new HttpClientHolder();
        Field client = HttpClientHolder.class.getDeclaredField("client");
        client.setAccessible(true);
        // Only the HttpClient interface is proxied, and the field is private, so it is set through
        // reflection on a new holder.
        client.set(holder, Proxy.newProxyInstance(HttpClient.class.getClassLoader(), new Class<?>[] {HttpClient.class}, (proxy, method, args) -> {
            // Any method other than execute throws, so a send that goes another way fails the test
            // instead of being dropped without notice.
            if (!method.getName().equals("execute")) throw new UnsupportedOperationException(method.getName());
            requests.add(((HttpUriRequest) args[0]).getURI().toString());
            return new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        }));
        HttpClientHolder.instance = holder;
        // Starts each test online, so hits report cn=wifi unless a test switches the network off.
        network(true);
    }

    @Test
    public void aPageHitCarriesItsPageDeviceAndLaunchValues() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // 3 × 86,400,000 ms is three days, so the stored last launch makes the first hit report
        // dslu=3.
        String threeDaysAgo = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        app.getSharedPreferences("ATPrefs", 0).edit().putString("ATLastLaunch", threeDaysAgo).commit();
        // The & inside the referrer has to come back percent-encoded as %26 in the refstore value
        // of the first hit.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_medium=cpc"));
        // Runs the queued broadcast delivery before any hit is tracked.
        shadowOf(Looper.getMainLooper()).idle();

        XitiTracker xiti = xiti();
        // Each hit waits for its own request, so requests keeps the hits in order. sent copies hit
        // because the lambda needs an effectively final value.
        for (int hit = 1; hit <= 3; hit++) {
            xiti.trackPage(new StarsTrackingContext(app, "Badges", "profile", "/profile/my badges"));
            int sent = hit;
            await("Xiti hit " + hit, () -> requests.size() == sent);
        }
        String first = requests.get(0);
        assertTrue(first, first.startsWith("http://logc0.xiti.com/hit.xitif?s=0&vtag=1.3.000&"));
        // The colons of the page value are encoded as %3A, and the space of "my badges" comes out
        // as an underscore. lch=1 comes with the referrer, the first-launch date and dslu=3.
        for (String part : new String[] {"&p=%3A%3Aprofile%3A%3Amy_badges", "&s2=0", "&cn=wifi", "&os=[android]-[15]", "&apvr=[1.0.0]",
                "&r=", "&lng=", "&na=", "&hl=", "&lch=1&refstore=utm_source=google%26utm_medium=cpc&fld=" + today + "&dslu=3"}) {
            assertTrue(part + " in " + first, first.contains(part));
        }
        String third = requests.get(2);
        // By the third hit lch is 0, and the URL ends at the first-launch date with no referrer or
        // dslu.
        assertTrue(third, third.endsWith("&lch=0&fld=" + today));
    }

    @Test
    public void anOverLongHitIsSplitIntoNumberedPartsOfTheSameHit() {
        xiti();
        StringBuilder tags = new StringBuilder("tag0");
        // The names take 40 + 450 + 1800 characters and there are 399 commas, 2689 in all. One
        // 1600-character URL cannot hold that, so two parts are expected.
        for (int i = 1; i < 400; i++) tags.append(',').append("tag").append(i);
        TrackingParams params = new TrackingParams();
        params.put(Params.pageName, "home");
        params.put(Params.actionTags, tags.toString());
        TrackingClient.track(params);

        await("the parts", () -> requests.size() == 2);
        // The URL splits on '-' as "…&mh=1", "2", id, so index 2 is the hit id shared by both
        // parts.
        String id = requests.get(0).split("-")[2];
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < requests.size(); i++) {
            String part = requests.get(i);
            assertTrue(part.length() + " " + part, part.length() <= 1600 && part.startsWith("http://logc0.xiti.com/hit.xitif?s=0&mh=" + (i + 1) + "-2-" + id + "-&"));
            // The text after &ati= in each part, joined in order, must rebuild the tag list
            // followed by one trailing comma.
            all.append(part.substring(part.indexOf("&ati=") + 5));
        }
        assertTrue(requests.get(0), requests.get(0).contains("&p=home&"));
        assertEquals(tags + ",", all.toString());

        // many ordinary fields, one of them longer than a part
        requests.clear();
        TrackingParams fields = new TrackingParams();
        for (int i = 0; i < 60; i++) fields.put("k" + i, "value" + i + "-0123456789012345678901234567890123456789");
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 2000; i++) big.append((char) ('a' + i % 26));
        fields.put("big", big.toString());
        TrackingClient.track(fields);
        await("the first part", () -> !requests.isEmpty());
        // The second field of mh=1-N- gives the part count N, which the next await waits for.
        int parts = Integer.parseInt(requests.get(0).split("&mh=1-")[1].split("-")[0]);
        await("the parts", () -> requests.size() == parts);
        for (String part : requests) assertTrue(part.length() + " " + part, part.length() <= 1600);
        String joined = String.join("", requests);
        for (int i = 0; i < 60; i++) assertTrue("k" + i, joined.contains("&k" + i + "=value" + i + "-0123"));
        // A value longer than a part comes after an AT_HITERROR marker. The test checks only its
        // first 1400 characters.
        assertTrue(joined, joined.contains("&AT_HITERROR&big=" + big.substring(0, 1400)));
    }

    @Test
    public void hitsWaitInTheOfflineQueueWhileTheNetworkIsDownAndAreSentLater() {
        XitiTracker xiti = xiti();
        // the app builds its client with OfflineModeNever; the queue serves the clients that ask for it
        TrackingClient.getInstance(app, null, null, null).offlineMode = OfflineMode.OfflineModeRequired;
        network(false);
        xiti.trackPage(new StarsTrackingContext(app, "Home", "home", "/home"));
        // While offline, the hit is stored in HitDatabase with cn=offline instead of being sent.
        await("the stored hit", () -> new HitDatabase(app).loadHits().size() == 1);
        assertTrue(requests.isEmpty());
        assertTrue(new HitDatabase(app).loadHits().get(0).url.contains("&cn=offline"));

        // Once back online, the next hit sends the stored one first with its olt value and then
        // itself, and the store ends empty.
        network(true);
        xiti.trackPage(new StarsTrackingContext(app, "Ranking", "ranking", "/ranking"));
        await("both hits", () -> requests.size() == 2);
        assertTrue(requests.get(0), requests.get(0).contains("&p=%3A%3Ahome") && requests.get(0).contains("&cn=offline") && requests.get(0).contains("&olt="));
        assertTrue(requests.get(1), requests.get(1).contains("&p=%3A%3Aranking") && requests.get(1).contains("&cn=wifi"));
        assertTrue(new HitDatabase(app).loadHits().isEmpty());
    }

    /** What XitiTracker's constructor does when WITNESS_XITI_enabled is on (it stays off: the host cannot be changed). */
    private XitiTracker xiti() {
        // The later call with nulls in the offline test relies on getting this same client back.
        TrackingClient.getInstance(app, app.getString(StringResources.xitiSubDomain), app.getString(StringResources.xitiSiteId),
                app.getString(StringResources.xitiSubSiteId));
        XitiTracker xiti = (XitiTracker) XitiTracker.getInstance(new StarsTrackingContext(app, "", "", ""));
        assertFalse(xiti.isEnabled());
        try {
            // The private subSiteId is set by reflection. A lookup failure becomes an
            // AssertionError, so the test never runs with the field unset.
            Field subSiteId = XitiTracker.class.getDeclaredField("subSiteId");
            subSiteId.setAccessible(true);
            subSiteId.set(xiti, app.getString(StringResources.xitiSubSiteId));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return xiti;
    }

    private void network(boolean up) {
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Wi-Fi is reported available and connected, or unavailable and disconnected. Subtype 0 is
        // passed as the subtype.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, up, state));
        // a device without a mobile radio
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }
}
