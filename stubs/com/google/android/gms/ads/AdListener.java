// Stand-in for Google Mobile Ads (AdListener): what a banner reports; the stand-in AdView reports only failed loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdOpened() {}
}
