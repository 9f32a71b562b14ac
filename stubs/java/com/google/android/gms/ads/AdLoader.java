// Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): hands the asked number of blank
// native ads, one by one on the main looper, to the native ad listener; it is loading until the last
// one is handed over.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;
    private int waiting;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAds(AdRequest request, int count) {
        waiting += count;
        Handler main = new Handler(Looper.getMainLooper());
        // Always exactly count ads, never a failure; the library may deliver fewer.
        for (int i = 0; i < count; i++) {
            main.post(() -> {
                waiting--;
                listener.onNativeAdLoaded(new NativeAd("Ad"));
            });
        }
    }

    public boolean isLoading() {
        return waiting > 0;
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
