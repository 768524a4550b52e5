/*
 * Lets the AppLovin MAX mediation layer serve ADX ads that the caller has already loaded, without
 * fetching anything itself. Each load method reads a CustomEvent and bidding flags from the
 * request's local extra parameters, stores the event in mCustomEvent, and then uses isMatch to
 * compare the reported eCPM with the server floor price. The outcome is reported to the MAX
 * listener as loaded, NO_FILL or BAD_REQUEST. The show methods then attach an ADX listener to the
 * stored event, relay its events to the MAX listener, and call show(). The one shared field means
 * a show call acts on whatever event the most recent load stored, so a load must come before each
 * show.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.adxcorp.ads.common.AdInfo;
import com.adxcorp.ads.common.BannerCustomEvent;
import com.adxcorp.ads.common.CustomEvent;
import com.adxcorp.ads.common.ICustomEventListener;
import com.adxcorp.ads.common.IntersCustomEvent;
import com.adxcorp.ads.common.RCustomEventListener;
import com.adxcorp.ads.common.RewardedCustomEvent;
import com.adxcorp.gdpr.ADXGDPR;
import com.adxcorp.util.ADXLogUtil;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class AdxBidMediationAdapter extends MediationAdapterBase implements
        MaxAdViewAdapter,
        MaxInterstitialAdapter,
        MaxRewardedAdapter,
        MaxNativeAdAdapter {

    private static final String TAG = AdxBidMediationAdapter.class.getSimpleName();

    /**
     * Written only by the load methods, inside their gating condition, and read by the show
     * methods. Any later load that passes the gate replaces it, whatever the ad format.
     */
    private CustomEvent mCustomEvent;

    public AdxBidMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version is the ADX SDK version constant with ".0" appended, so getSdkVersion
        // is always a prefix of it.
        return ADXGDPR.ADX_SDK_VERSION + ".0";
    }

    @Override
    public String getSdkVersion() {
        return ADXGDPR.ADX_SDK_VERSION;
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters maxAdapterInitializationParameters, Activity activity, OnCompletionListener onCompletionListener) {
        // Completes at once with DOES_NOT_APPLY and a null message: nothing is set up here, and
        // all the work happens in the load and show calls.
        onCompletionListener.onCompletion(InitializationStatus.DOES_NOT_APPLY, null);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters maxAdapterResponseParameters, MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        ADXLogUtil.d(TAG, "loadAdViewAd - ServerParameters : " + maxAdapterResponseParameters.getServerParameters() + ", LocalExtraParameters : " + maxAdapterResponseParameters.getLocalExtraParameters());

        // These local extras are where the host app hands over the already-loaded ADX event and
        // its bid price. The server parameters carry the floor price that isMatch reads.
        Map<String, Object> localExtra = maxAdapterResponseParameters.getLocalExtraParameters();
        Bundle serverParameters = maxAdapterResponseParameters.getServerParameters();

        // A missing "enable_bidding" key counts as disabled, which sends the request down the
        // BAD_REQUEST branch.
        boolean isEnableBidding = localExtra.containsKey("enable_bidding") ? (boolean) localExtra.get("enable_bidding") : false;

        // Short-circuit order matters here. mCustomEvent is assigned only if bidding is enabled
        // and the key exists. It is assigned before isMatch runs, so it still holds the event even
        // when the price check then reports NO_FILL. If the key is absent, the field keeps its
        // earlier value.
        if (isEnableBidding && localExtra.containsKey("custom_event") && (mCustomEvent = (CustomEvent) localExtra.get("custom_event")) != null) {
            if (isMatch(localExtra, serverParameters)) {
                ADXLogUtil.d(TAG, "onAdViewAdLoaded");
                if (maxAdViewAdapterListener != null) {
                    // The stored event is cast to BannerCustomEvent, so an ad view load needs a
                    // banner event in "custom_event"; any other CustomEvent type throws
                    // ClassCastException here.
                    maxAdViewAdapterListener.onAdViewAdLoaded(((BannerCustomEvent) mCustomEvent).getAdView());
                }
            } else {
                // NO_FILL means the event was supplied but its price did not clear the floor.
                // BAD_REQUEST below means bidding was off or no event was supplied.
                if (maxAdViewAdapterListener != null) {
                    ADXLogUtil.d(TAG, "onAdViewAdLoadFailed - NO_FILL");
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                }
            }
        } else {
            if (maxAdViewAdapterListener != null) {
                ADXLogUtil.d(TAG, "onAdViewAdLoadFailed - BAD_REQUEST");
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        ADXLogUtil.d(TAG, "loadInterstitialAd - ServerParameters : " + maxAdapterResponseParameters.getServerParameters() + ", LocalExtraParameters : " + maxAdapterResponseParameters.getLocalExtraParameters());

        Map<String, Object> localExtra = maxAdapterResponseParameters.getLocalExtraParameters();
        Bundle serverParameters = maxAdapterResponseParameters.getServerParameters();
        // The gate is the same as for banners. The event's subtype is not checked at load time, so
        // any CustomEvent reports loaded here, and the IntersCustomEvent check waits until
        // showInterstitialAd.
        boolean isEnableBidding = localExtra.containsKey("enable_bidding") ? (boolean) localExtra.get("enable_bidding") : false;

        if (isEnableBidding && localExtra.containsKey("custom_event") && (mCustomEvent = (CustomEvent) localExtra.get("custom_event")) != null) {
            if (isMatch(localExtra, serverParameters)) {
                ADXLogUtil.d(TAG, "onInterstitialAdLoaded");
                if (maxInterstitialAdapterListener != null) {
                    maxInterstitialAdapterListener.onInterstitialAdLoaded();
                }
            } else {
                ADXLogUtil.d(TAG, "onInterstitialAdLoadFailed - NO_FILL");
                if (maxInterstitialAdapterListener != null) {
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                }
            }
        } else {
            ADXLogUtil.d(TAG, "onInterstitialAdLoadFailed - BAD_REQUEST");

            if (maxInterstitialAdapterListener != null) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        }
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxNativeAdAdapterListener maxNativeAdAdapterListener) {
        ADXLogUtil.d(TAG, "loadNativeAd - ServerParameters : " + maxAdapterResponseParameters.getServerParameters() + ", LocalExtraParameters : " + maxAdapterResponseParameters.getLocalExtraParameters());

        Map<String, Object> localExtra = maxAdapterResponseParameters.getLocalExtraParameters();
        Bundle serverParameters = maxAdapterResponseParameters.getServerParameters();
        boolean isEnableBidding = localExtra.containsKey("enable_bidding") ? (boolean) localExtra.get("enable_bidding") : false;

        if (isEnableBidding && localExtra.containsKey("custom_event") && (mCustomEvent = (CustomEvent) localExtra.get("custom_event")) != null) {
            if (isMatch(localExtra, serverParameters)) {
                ADXLogUtil.d(TAG, "onNativeAdLoaded");
                // The native path builds an empty MaxNativeAd with no assets set and passes the
                // server parameters back as the extra info bundle. None of the stored event's
                // content is copied into it.
                MaxNativeAd maxNativeAd = new MaxNativeAd.Builder().build();
                if (maxNativeAdAdapterListener != null) {
                    maxNativeAdAdapterListener.onNativeAdLoaded(maxNativeAd, serverParameters);
                }
            } else {
                if (maxNativeAdAdapterListener != null) {
                    ADXLogUtil.d(TAG, "onNativeAdLoadFailed - NO_FILL");
                    maxNativeAdAdapterListener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                }
            }
        } else {
            if (maxNativeAdAdapterListener != null) {
                ADXLogUtil.d(TAG, "onNativeAdLoadFailed - BAD_REQUEST");
                maxNativeAdAdapterListener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        ADXLogUtil.d(TAG, "loadRewardedAd - ServerParameters : " + maxAdapterResponseParameters.getServerParameters() + ", LocalExtraParameters : " + maxAdapterResponseParameters.getLocalExtraParameters());

        Map<String, Object> localExtra = maxAdapterResponseParameters.getLocalExtraParameters();
        Bundle serverParameters = maxAdapterResponseParameters.getServerParameters();
        // Same gate as the other formats. Whether the event is a RewardedCustomEvent is checked
        // only in showRewardedAd.
        boolean isEnableBidding = localExtra.containsKey("enable_bidding") ? (boolean) localExtra.get("enable_bidding") : false;

        if (isEnableBidding && localExtra.containsKey("custom_event") && (mCustomEvent = (CustomEvent) localExtra.get("custom_event")) != null) {
            if (isMatch(localExtra, serverParameters)) {
                ADXLogUtil.d(TAG, "onRewardedAdLoaded");
                if (maxRewardedAdapterListener != null) {
                    maxRewardedAdapterListener.onRewardedAdLoaded();
                }
            } else {
                ADXLogUtil.d(TAG, "onRewardedAdLoadFailed - NO_FILL");
                if (maxRewardedAdapterListener != null) {
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                }
            }
        } else {
            ADXLogUtil.d(TAG, "onRewardedAdLoadFailed - BAD_REQUEST");
            if (maxRewardedAdapterListener != null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        ADXLogUtil.d(TAG, "showInterstitialAd - " + mCustomEvent);
        // The instanceof test fails for null and for events stored by a different format's load.
        // Both cases are reported as a display failure without attempting to show.
        if (mCustomEvent != null && mCustomEvent instanceof IntersCustomEvent) {
            // The listener is installed before show() is called, so that callbacks raised during
            // or after showing reach the MAX listener passed to this call. Each show call replaces
            // the listener from any earlier call.
            mCustomEvent.setCustomEventListener(new ICustomEventListener() {
                // The ad was already loaded before this adapter was asked to show it, so the
                // no-argument load, error and double-valued paid callbacks are left empty here.
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    ICustomEventListener.super.onAdLoaded(adInfo);
                }

                @Override
                public void onAdError() {

                }

                // ADX impressions are reported to MAX as the ad being displayed.
                @Override
                public void onAdImpression() {
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdDisplayed();
                    }
                }

                @Override
                public void onPaidEvent(double value) {

                }

                @Override
                public void onPaidEvent(AdInfo adInfo) {
                    ICustomEventListener.super.onPaidEvent(adInfo);
                }

                @Override
                public void onAdClicked() {
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdClicked();
                    }
                }

                // A closed ADX ad maps to MAX's hidden event, which ends the show cycle for this
                // ad.
                @Override
                public void onAdClosed() {
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdHidden();
                    }
                }

                // Any ADX show failure is reported with the generic INTERNAL_ERROR, because no ADX
                // error detail is passed in.
                @Override
                public void onAdFailedToShow() {
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
                    }
                }
            });

            ((IntersCustomEvent) mCustomEvent).show();
        } else {
            if (maxInterstitialAdapterListener != null) {
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        ADXLogUtil.d(TAG, "showRewardedAd - " + mCustomEvent);

        // Requires the event stored by the last load to be a RewardedCustomEvent. An interstitial
        // or banner event stored by a later load fails this check.
        if (mCustomEvent != null && mCustomEvent instanceof RewardedCustomEvent) {
            mCustomEvent.setCustomEventListener(new RCustomEventListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    RCustomEventListener.super.onAdLoaded(adInfo);
                }

                @Override
                public void onAdError() {

                }

                @Override
                public void onAdImpression() {
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdDisplayed();
                    }
                }

                // The reward comes from getReward() each time ADX signals a reward, and is
                // forwarded whether or not the impression was reported first.
                @Override
                public void onAdRewarded() {
                    MaxReward reward = getReward();
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onUserRewarded(reward);
                    }
                }

                @Override
                public void onPaidEvent(double value) {

                }

                @Override
                public void onPaidEvent(AdInfo adInfo) {
                    RCustomEventListener.super.onPaidEvent(adInfo);
                }

                @Override
                public void onAdClicked() {
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdClicked();
                    }
                }

                // Hidden is sent only when ADX signals close. A reward that arrives before this is
                // passed on separately through onUserRewarded.
                @Override
                public void onAdClosed() {
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdHidden();
                    }
                }

                @Override
                public void onAdFailedToShow() {
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
                    }
                }
            });

            ((RewardedCustomEvent) mCustomEvent).show();
        } else {
            if (maxRewardedAdapterListener != null) {
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
            }
        }
    }

    // The bid wins only when both values are set and the eCPM reaches the floor price.
    private boolean isMatch(Map localExtra, Bundle serverParam) {
        // Both values start at 0.0, and 0.0 is treated as "not provided". Any parse failure
        // therefore leaves the missing value at zero, which makes the method return false.
        double ecpm = 0.0;
        double floorPrice = 0.0;

        try {
            // "adx_ecpm" has to be a String in the local extras. If the value is some other type,
            // the cast throws, the catch below takes over, and ecpm stays 0.0.
            ecpm = localExtra.containsKey("adx_ecpm") ? Double.parseDouble((String) localExtra.get("adx_ecpm")) : 0.0;
            Bundle customParameter = (serverParam != null) ? serverParam.getBundle("custom_parameters") : null;
            // The floor is read from the nested "custom_parameters" bundle. If that bundle exists
            // but has no "floor_price", getString returns null and parseDouble throws, so the
            // floor stays 0.0. Any ecpm parsed before the failure is kept.
            floorPrice = (customParameter != null) ? Double.parseDouble(customParameter.getString("floor_price")) : 0.0;
        } catch (Exception e) {
            ADXLogUtil.d(TAG, "Parameter Parsing error : " + e);
        }

        ADXLogUtil.d(TAG, "floorPrice : " + floorPrice + ", ecpm : " + ecpm);

        // For example, ecpm 1.5 with floor 1.2 returns true, and an equal ecpm and floor also
        // returns true. An ecpm of 1.0 against floor 1.2 returns false. A real floor of 0 also
        // returns false, because zero cannot be told apart from "not set".
        if (floorPrice == 0.0 || ecpm == 0.0 || ecpm < floorPrice) {
            return false;
        }

        return true;
    }

}
