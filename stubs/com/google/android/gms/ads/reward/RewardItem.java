// Stand-in for Google Mobile Ads (see MobileAds): what a rewarded ad grants; never handed out here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
