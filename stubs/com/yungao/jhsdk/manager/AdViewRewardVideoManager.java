// Stand-in for the yungao jhsdk ad SDK: reward videos. Every request succeeds on the main thread
// (received, cached); showing plays nothing and reports, in a real video's order: displayed,
// video complete, reward, closed.
package com.yungao.jhsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yungao.jhsdk.interfaces.AdViewRewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class AdViewRewardVideoManager {
    private static AdViewRewardVideoManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Listener of each ad id that has been requested and not yet shown. */
    private final Map<String, AdViewRewardVideoListener> loaded = new HashMap<>();

    public static synchronized AdViewRewardVideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewRewardVideoManager();
        }
        return instance;
    }

    public void requestAd(Context context, final String adId, final AdViewRewardVideoListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded.put(adId, listener);
                listener.onAdRecieved(adId);
                listener.onAdRewardVideoCached(adId);
            }
        });
    }

    public void showRewardVideo(Activity activity, final String adId) {
        final AdViewRewardVideoListener listener = loaded.remove(adId);
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplay(adId);
                listener.onAdRewardVideoComplete(adId);
                listener.onAdRewardVideoReward(adId);
                listener.onAdClose(adId);
            }
        });
    }
}
