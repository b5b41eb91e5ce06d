/*
 * Loads and shows one rewarded ad for a mediation host. loadRewardedAd reads a placement id from
 * the server parameters and starts an asynchronous RewardedAd.load. On success it stores the ad
 * and the host callback that onSuccess returns. These two fields are shared by the load callbacks,
 * the full-screen content listener and showAd, so showAd can only show an ad after a load has
 * succeeded. Full-screen events from the loaded ad are logged with the tag and passed on to the
 * host callback, each behind a null check.
 */
package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import logging.Logger;

/**
 * getTag supplies the prefix for every log line and error message, and it is also the error
 * domain. The anonymous subclass in AdxAdapter overrides it to return that adapter's tag.
 */
public abstract class BaseCEAdxRewarded extends BaseCEAdapter implements MediationRewardedAd {
    /**
     * Null until onAdLoaded runs. showAd reads it to decide whether there is anything to show.
     */
    private RewardedAd rewardedAd;
    /**
     * Host callback returned by callback.onSuccess. It is assigned together with rewardedAd in
     * onAdLoaded and stays null before a successful load.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationAdConfiguration,
                               final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Final so that every anonymous callback below can capture it for logging.
        final Context context = mediationAdConfiguration.getContext();

        // Catches anything thrown synchronously while reading parameters or starting the load,
        // such as a null server Bundle, and reports it as onFailure with code 1. Throwables raised
        // later inside the asynchronous callbacks are not caught here.
        try {
            final Bundle serverParameter = mediationAdConfiguration.getServerParameters();
            String placementId = serverParameter.getString("parameter");
            // A null result (missing "parameter" key) or an empty string ends the request with
            // code 1 before any network load starts.
            if (TextUtils.isEmpty(placementId)) {
                callback.onFailure(new AdError(1, getTag() + ": Invalid serverParameter", getTag()));
                return;
            }

            Logger.getInstance().log(context, getTag() + ":load " + placementId);
            // Returns at once; the outcome arrives later through exactly one of onAdLoaded or
            // onAdFailedToLoad below.
            RewardedAd.load(
                    context,
                    placementId,
                    new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            super.onAdLoaded(ad);
                            Logger.getInstance().log(context, getTag() + ":onAdLoaded");

                            // The ad and the host callback are both stored before the content
                            // listener is attached. Listener events and showAd therefore see both
                            // set.
                            rewardedAd = ad;
                            // Passes this adapter instance to the host as its MediationRewardedAd.
                            // All later ad events are reported through the callback that comes
                            // back.
                            mediationRewardedAdCallback = callback.onSuccess(BaseCEAdxRewarded.this);
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    Logger.getInstance().log(context, getTag() + ":onAdClicked");
                                    if (mediationRewardedAdCallback != null) {
                                        mediationRewardedAdCallback.reportAdClicked();
                                    }
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // On every dismissal the host receives onVideoComplete first
                                    // and then onAdClosed, whether or not a reward was earned.
                                    super.onAdDismissedFullScreenContent();
                                    Logger.getInstance().log(context, getTag() + ":onAdDismissedFullScreenContent");
                                    if (mediationRewardedAdCallback != null) {
                                        mediationRewardedAdCallback.onVideoComplete();
                                        mediationRewardedAdCallback.onAdClosed();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    Logger.getInstance().log(context, getTag() + ":onAdFailedToShowFullScreenContent");
                                    if (mediationRewardedAdCallback != null) {
                                        mediationRewardedAdCallback.onAdFailedToShow(adError);
                                    }
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                    Logger.getInstance().log(context, getTag() + ":onAdImpression");
                                    if (mediationRewardedAdCallback != null) {
                                        mediationRewardedAdCallback.reportAdImpression();
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Reports onAdOpened and then onVideoStart, in that order,
                                    // when the ad takes the screen.
                                    super.onAdShowedFullScreenContent();
                                    Logger.getInstance().log(context, getTag() + ":onAdShowedFullScreenContent");
                                    if (mediationRewardedAdCallback != null) {
                                        mediationRewardedAdCallback.onAdOpened();
                                        mediationRewardedAdCallback.onVideoStart();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Logger.getInstance().log(context, getTag() + ":onAdFailedToLoad");
                            // Keeps the SDK's load error code and prefixes the message with the
                            // tag; the tag is also the domain.
                            callback.onFailure(new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag()));
                        }
                    }
            );

        } catch (Throwable error) {
            Logger.getInstance().log(context, getTag() + ":load error:" + error.getMessage());
            callback.onFailure(new AdError(1, getTag() + ":load error:" + error.getMessage(), getTag()));
        }
    }

    /**
     * RewardedAd.show needs an Activity. Any other Context, such as an application context, gets
     * code 0 and nothing is shown.
     */
    @Override
    public void showAd(Context context) {
        Logger.getInstance().log(context, getTag() + ":showAd");
        if (!(context instanceof Activity)) {
            if (mediationRewardedAdCallback != null) {
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(0, getTag() + ": context is not activity", getTag()));
            }
            return;
        }

        if (rewardedAd != null) {
            // The reward listener forwards the RewardItem unchanged to the host, if a host
            // callback has been stored.
            rewardedAd.show((Activity) context,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            if (mediationRewardedAdCallback != null) {
                                mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                            }
                        }
                    });

        } else {
            if (mediationRewardedAdCallback != null) {
                // Code 9 marks a show request made while no loaded ad is stored.
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(9, getTag() + ": rewardedAd = null", getTag()));
            }
        }
    }
}
