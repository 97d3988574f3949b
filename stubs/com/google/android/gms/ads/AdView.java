// Stand-in for the Google Mobile Ads SDK (not served here): a banner view that serves no ads. It
// prints one line for each request it is given and when it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Can be set once only. */
    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Can be set once only. */
    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        System.out.println("AdView " + adUnitId + " " + adSize + ": loadAd " + request);
    }

    public void destroy() {
        System.out.println("AdView " + adUnitId + ": destroyed");
    }
}
