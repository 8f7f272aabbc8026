/*
 * Rebuilds a translated link as a yplan-scheme URI with an empty host and the map's entries as
 * query parameters, and detects intents that arrived through web links.
 */
package com.galvaria.ui.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;

public class DeepLinkUtil {

    public static final String YPLAN_SCHEME = "yplan";

    /**
     * Only the first element of a list value is used, and an empty list drops its key; e.g.
     * {event_id: ["7", "9"]} gives the query event_id=7.
     */
    public static Uri buildYPlanUriWithParams(LinkedTreeMap paramMap) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(DeepLinkUtil.YPLAN_SCHEME).authority("");
        for (Object key : paramMap.keySet()) {
            Object val = paramMap.get(key);
            if (val instanceof Iterable) {
                Iterator iter = ((Iterable) val).iterator();
                if (iter.hasNext()) {
                    uriBuilder.appendQueryParameter(key.toString(), iter.next().toString());
                }
            } else {
                uriBuilder.appendQueryParameter(key.toString(), paramMap.get(key).toString());
            }
        }
        return uriBuilder.build();
    }

    public static boolean isWebScheme(Intent intent) {
        return "http".equals(intent.getScheme()) || "https".equals(intent.getScheme());
    }

}
