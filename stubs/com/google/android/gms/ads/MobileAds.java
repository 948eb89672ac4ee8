// Stand-in for Google's mobile ads SDK, which is not served: there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
