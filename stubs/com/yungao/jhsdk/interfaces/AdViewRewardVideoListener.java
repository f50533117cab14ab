// Stand-in for the yungao jhsdk ad SDK: reward video callbacks, each given the ad id.
package com.yungao.jhsdk.interfaces;

public interface AdViewRewardVideoListener {
    void onAdRewardVideoCached(String adId);

    void onAdRewardVideoComplete(String adId);

    void onAdRewardVideoReward(String adId);

    void onAdRecieved(String adId);

    void onAdFailed(String adId);

    void onAdDisplay(String adId);

    void onAdClose(String adId);

    void onAdClick(String adId);
}
