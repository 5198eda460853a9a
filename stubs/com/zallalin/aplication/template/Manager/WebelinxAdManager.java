// Stand-in for the maker's ad manager, which is not part of this code. An ad service is not
// rebuilt: no ad is ever shown, so every show answers false and each caller takes its no-ad path.
package com.zallalin.aplication.template.Manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class WebelinxAdManager {

    public interface AdManagerListener {
        void onInterstitialClose(String adName);

        void onInterstitialShow(String adName);

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();

        void onNativeLoaded(UnifiedNativeAd ad);

        void onNativeClicked();
    }

    /** True while one of the app's screens is resumed. */
    public static boolean inApp;

    private static WebelinxAdManager instance;

    private AdManagerListener listener;

    public WebelinxAdManager(Context context, boolean startScreen) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public boolean showAd(String adName) {
        return false;
    }

    public boolean showStartAd() {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public AdView getBanner(Context context) {
        return new AdView(context);
    }

    public void loadUnityExitAd(Activity activity) {
    }

    public void getNativeAd() {
    }

    public void exitApp() {
    }
}
