/*
 * Holds tracking parameters as a string map and renders them as a query-string tail. It also
 * carries a task mode, which starts as NONE.
 */
package com.evtelin;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class TrackingParams extends HashMap<String, String> {

    public TaskMode taskMode = TaskMode.NONE;

    public final void setConnectionType(String paramString) {
        put(Params.connectionType, paramString);
    }

    /**
     * Each entry with a non-null value becomes &key=value, with only the value URL-encoded, in the
     * map's iteration order, so a value "a b" is rendered as "a+b".
     */
    public final String toString() {
        StringBuilder localStringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : entrySet()) {
            if (entry.getValue() != null) {
                localStringBuilder.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
            }
        }
        return localStringBuilder.toString();
    }
}
