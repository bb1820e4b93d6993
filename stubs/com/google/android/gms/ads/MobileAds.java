// Stand-in for the Google Mobile Ads library, which the registries here do not serve: it starts
// no ad service and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Ignores the application id argument, which the real method uses.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
