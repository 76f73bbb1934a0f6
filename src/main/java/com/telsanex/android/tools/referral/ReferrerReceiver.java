/*
 * Receives the install referrer broadcast, reads its "referrer" extra as a URL query string, and
 * stores any of six campaign parameters in the "REF" preferences. It then hands the same intent to
 * the Google Analytics CampaignTrackingReceiver. A parsing failure skips the storing step but
 * never the forwarding, because the forwarding runs in a finally block.
 */
package com.telsanex.android.tools.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/*
* Custom Installation Referrer Receiver to parse query string referrer
*/
public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Only these keys are copied to preferences; any other referrer parameters are parsed but
     * dropped.
     */
    private final String[] utmParams = {"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content", "utm_tag"};

  @Override
  public void onReceive(Context context, Intent intent) {

      // A missing extras bundle becomes an empty one, so a null referrer falls back to an empty
      // query, which yields an empty map.
      Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
      String referrer = extras.getString("referrer");

      new StringBuilder()
              .append(intent.getAction());
      new StringBuilder()
              .append(intent.getDataString());
      new StringBuilder()
              .append(intent.toString());
      new StringBuilder()
              .append(intent.getStringExtra("referrer"));
      new StringBuilder().append("EXTRAS  INSTALL RECEIVED : ")
              .append(extras);

      for (String key : extras.keySet()) {
          new StringBuilder().append("extras : ")
                  .append(key)
                  .append(" / ")
                  .append(extras.get(key));
      }

      try {
          java.util.Map<String, String> ref = ReferrerReceiver.parseQuery(referrer != null ? referrer : "");

          for (String key : ref.keySet()) {
              new StringBuilder().append("ref : ")
                      .append(key)
                      .append(" / ")
                      .append(ref.get(key));
          }

          // Mode 0 is Context.MODE_PRIVATE. Keys absent from this referrer leave any earlier
          // stored value untouched, and commit writes synchronously.
          SharedPreferences prefs = context.getSharedPreferences("REF", 0);
          SharedPreferences.Editor editor = prefs.edit();
          String value;
          for(String param : utmParams) {
              value = ref.get(param);
              if(value != null) {
                  editor.putString(param, value);
              }
          }
          editor.commit();

      } catch (UnsupportedEncodingException | IllegalArgumentException e) {
          e.getMessage();
      } finally {

          // forward the broadcast to the Google Analytics campaign receiver
          CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
          receiver.onReceive(context, intent);
      }
  }


  /**
   * Splits on '&', then at the first '=' of each pair, and URL-decodes both sides as UTF-8. For
   * example, "utm_source=a%20b&x&t=1=2" gives {utm_source="a b", t="1=2"} and skips "x". A
   * repeated key keeps its first position but takes the last value, and a malformed escape throws
   * IllegalArgumentException.
   */
  private static Map<String,String> parseQuery(String query) throws UnsupportedEncodingException {

    Map<String,String> ref = new LinkedHashMap<String,String>();

    for (String param : query.split("&")) {
          int pos = param.indexOf("=");
        if (pos >= 0) {
            ref.put(URLDecoder.decode(param.substring(0, pos), "UTF-8"), URLDecoder.decode(param.substring(pos+1), "UTF-8"));
        }
      }

      return ref;
  }

}
