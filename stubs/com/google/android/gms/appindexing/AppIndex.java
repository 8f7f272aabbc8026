// Stand-in for Google Play services' AppIndex (absent here): there is no index, so a view is logged under the tag AppIndex.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = new Api<>();

    public static final AppIndexApi AppIndexApi = (client, activity, appUri, title, webUrl, outLinks) ->
            Log.i("AppIndex", "view " + appUri + " " + title);
}
