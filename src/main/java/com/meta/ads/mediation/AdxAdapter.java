/*
 * Handles the same four ad formats as AdmobAdapter, but forwards each request to the BaseCEAdx*
 * classes instead. Each request creates a new anonymous delegate whose getTag returns this
 * adapter's simple class name, so the delegate's logs and AdError domains identify AdxAdapter. The
 * configuration and callback pass through untouched, and each delegate handles loading and
 * reporting by itself.
 */
package com.meta.ads.mediation;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.meta.ads.internal.BaseCEAdapter;
import com.meta.ads.internal.BaseCEAdxBanner;
import com.meta.ads.internal.BaseCEAdxInterstitial;
import com.meta.ads.internal.BaseCEAdxNative;
import com.meta.ads.internal.BaseCEAdxRewarded;

public class AdxAdapter extends BaseCEAdapter {
    @Override
    public String getTag() {
        // Taken from the runtime class, so a subclass would report its own simple name.
        return getClass().getSimpleName();
    }

    /**
     * Creates a new BaseCEAdxBanner for each banner request and keeps no reference to it
     * afterwards.
     */
    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        (new BaseCEAdxBanner() {
            @Override
            public String getTag() {
                // Qualified with AdxAdapter.this so the call reaches the outer adapter rather than
                // recursing into this override.
                return AdxAdapter.this.getTag();
            }
        }).loadBannerAd(mediationAdConfiguration, callback);
    }


    /**
     * A new BaseCEAdxInterstitial handles each interstitial request, tagged with this adapter's
     * name.
     */
    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        (new BaseCEAdxInterstitial() {
            @Override
            public String getTag() {
                return AdxAdapter.this.getTag();
            }
        }).loadInterstitialAd(mediationAdConfiguration, callback);
    }

    /**
     * Native requests go to a new BaseCEAdxNative. Success reports a UnifiedNativeAdMapper through
     * callback.
     */
    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationAdConfiguration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        (new BaseCEAdxNative() {
            @Override
            public String getTag() {
                return AdxAdapter.this.getTag();
            }
        }).loadNativeAd(mediationAdConfiguration, callback);
    }

    /**
     * The BaseCEAdxRewarded delegate passes itself to the host through onSuccess. The host then
     * calls showAd on that delegate, which outlives this method.
     */
    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        (new BaseCEAdxRewarded() {
            @Override
            public String getTag() {
                return AdxAdapter.this.getTag();
            }
        }).loadRewardedAd(mediationAdConfiguration, callback);
    }
}
