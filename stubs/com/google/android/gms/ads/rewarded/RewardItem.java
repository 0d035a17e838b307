// Stand-in for Google's Mobile Ads SDK: the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
