// Stand-in for Google Mobile Ads (see MobileAds): the native ad's texts; no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
