// Stand-in for Google Play services' AppIndexApi (absent here).
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public interface AppIndexApi {
    /**
     * Returns void; Play services returns a PendingResult.
     */
    void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl,
              List<AppIndexingLink> outLinks);

    final class AppIndexingLink {
    }
}
