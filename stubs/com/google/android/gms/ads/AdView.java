// Stand-in for the Google Mobile Ads library's banner: an empty view that layout XML can inflate.
// It serves no ad, so the banner's place stays blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * Layout attributes such as the ad size and ad unit id are ignored here, whereas the real
     * AdView reads them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
