/*
 * Runs AdxBidMediationAdapter under Robolectric with AdxBidExample's parameter and listener
 * proxies and checks, for each case, the exact sequence of MAX callbacks recorded in calls. JUnit
 * makes a new instance for each test, so every test starts with a fresh adapter and an empty list.
 * A winning request enables bidding and bids 1.5 against a floor of 1.2. The load tests check that
 * the loaded event reaches the right callback; the request-error and price tests check which error
 * each bad request gives; and the show tests fire ADX events on the listener the adapter set on
 * the event, to see which of them are relayed.
 */
package com.applovin.mediation.adapters;

import static com.applovin.mediation.adapters.AdxBidExample.listener;
import static com.applovin.mediation.adapters.AdxBidExample.parameters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.adxcorp.ads.common.AdInfo;
import com.adxcorp.ads.common.BannerCustomEvent;
import com.adxcorp.ads.common.CustomEvent;
import com.adxcorp.ads.common.IntersCustomEvent;
import com.adxcorp.ads.common.RewardedCustomEvent;
import com.adxcorp.gdpr.ADXGDPR;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdxBidMediationAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final AdxBidMediationAdapter adapter = new AdxBidMediationAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()));
    private final List<List<Object>> calls = new ArrayList<>();
    private final Object listener = listener(calls);

    /**
     * An eCPM of 1.5 above a floor of 1.2 with bidding on is the case the load tests expect to
     * succeed.
     */
    private static MaxAdapterResponseParameters winning(CustomEvent customEvent) {
        return parameters(true, customEvent, "1.5", "1.2");
    }

    /**
     * The loads run in the order banner, interstitial, native, rewarded, and failures builds its
     * expected entries in that same order.
     */
    private void loadEveryFormat(MaxAdapterResponseParameters parameters) {
        adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, (MaxAdViewAdapterListener) listener);
        adapter.loadInterstitialAd(parameters, activity, (MaxInterstitialAdapterListener) listener);
        adapter.loadNativeAd(parameters, activity, (MaxNativeAdAdapterListener) listener);
        adapter.loadRewardedAd(parameters, activity, (MaxRewardedAdapterListener) listener);
    }

    // What loadEveryFormat reports when each of its loads fails with error, that many times over.
    private static List<List<Object>> failures(MaxAdapterError error, int times) {
        List<List<Object>> failures = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            // Each pass adds four entries, so times = 3 gives the twelve entries that three calls
            // to loadEveryFormat produce.
            failures.addAll(List.of(List.of("onAdViewAdLoadFailed", error), List.of("onInterstitialAdLoadFailed", error),
                    List.of("onNativeAdLoadFailed", error), List.of("onRewardedAdLoadFailed", error)));
        }
        return failures;
    }

    @Test
    public void versions() {
        assertEquals(ADXGDPR.ADX_SDK_VERSION + ".0", adapter.getAdapterVersion());
        assertEquals(ADXGDPR.ADX_SDK_VERSION, adapter.getSdkVersion());
    }

    @Test
    public void initializeCompletesAtOnceWithDoesNotApply() {
        List<Object> completion = new ArrayList<>();
        // The assertion follows immediately, so it expects the completion to run before initialize
        // returns.
        adapter.initialize(null, activity, (status, message) -> completion.addAll(Arrays.asList(status, message)));
        assertEquals(Arrays.asList(AdxBidMediationAdapter.InitializationStatus.DOES_NOT_APPLY, null), completion);
    }

    @Test
    public void bannerLoadHandsOnTheEventsView() {
        View view = new View(activity);
        adapter.loadAdViewAd(winning(new BannerCustomEvent(view)), MaxAdFormat.BANNER, activity, (MaxAdViewAdapterListener) listener);
        assertEquals(List.of(List.of("onAdViewAdLoaded", view)), calls);
    }

    @Test
    public void interstitialLoad() {
        adapter.loadInterstitialAd(winning(new IntersCustomEvent()), activity, (MaxInterstitialAdapterListener) listener);
        assertEquals(List.of(List.of("onInterstitialAdLoaded")), calls);
    }

    @Test
    public void nativeLoadGivesAnEmptyAdAndTheServerBundle() {
        MaxAdapterResponseParameters parameters = winning(new CustomEvent());
        adapter.loadNativeAd(parameters, activity, (MaxNativeAdAdapterListener) listener);
        assertEquals("onNativeAdLoaded", calls.get(0).get(0));
        // The native ad is expected to carry no content, so its title is null, and the third
        // argument is expected to be the parameters' server bundle.
        MaxNativeAd nativeAd = (MaxNativeAd) calls.get(0).get(1);
        assertNotNull(nativeAd);
        assertEquals(null, nativeAd.getTitle());
        assertEquals(parameters.getServerParameters(), calls.get(0).get(2));
    }

    @Test
    public void rewardedLoad() {
        adapter.loadRewardedAd(winning(new RewardedCustomEvent()), activity, (MaxRewardedAdapterListener) listener);
        assertEquals(List.of(List.of("onRewardedAdLoaded")), calls);
    }

    @Test
    public void interstitialShowRelaysTheAdxEvents() {
        IntersCustomEvent event = new IntersCustomEvent();
        MaxAdapterResponseParameters parameters = winning(event);
        adapter.loadInterstitialAd(parameters, activity, (MaxInterstitialAdapterListener) listener);
        adapter.showInterstitialAd(parameters, activity, (MaxInterstitialAdapterListener) listener);
        // Show raises impression and then closed, which are expected as Displayed and Hidden. Of
        // the four events fired here, only the click and the show failure are expected to be
        // relayed; the AdInfo load and paid events add no entry.
        event.getCustomEventListener().onAdClicked();
        event.getCustomEventListener().onAdFailedToShow();
        event.getCustomEventListener().onAdLoaded(new AdInfo(0.5));
        event.getCustomEventListener().onPaidEvent(new AdInfo(0.5));
        assertEquals(List.of(List.of("onInterstitialAdLoaded"), List.of("onInterstitialAdDisplayed"), List.of("onInterstitialAdHidden"),
                List.of("onInterstitialAdClicked"), List.of("onInterstitialAdDisplayFailed", MaxAdapterError.INTERNAL_ERROR)), calls);
    }

    @Test
    public void rewardedShowRelaysTheAdxEventsAndTheReward() {
        RewardedCustomEvent event = new RewardedCustomEvent();
        MaxAdapterResponseParameters parameters = winning(event);
        adapter.loadRewardedAd(parameters, activity, (MaxRewardedAdapterListener) listener);
        adapter.showRewardedAd(parameters, activity, (MaxRewardedAdapterListener) listener);
        event.getCustomEventListener().onAdClicked();
        event.getCustomEventListener().onAdFailedToShow();
        // The calls are compared as text; show raises impression, rewarded and closed, so the
        // reward is expected between Displayed and Hidden, printed with amount 0 and an empty
        // label.
        assertEquals("[[onRewardedAdLoaded], [onRewardedAdDisplayed], [onUserRewarded, MaxReward{amount=0, label=}], [onRewardedAdHidden], "
                + "[onRewardedAdClicked], [onRewardedAdDisplayFailed, " + MaxAdapterError.INTERNAL_ERROR + "]]", calls.toString());
    }

    @Test
    public void badRequestWhenBiddingIsOffOrAbsentOrNoEvent() {
        // Bidding switched off, bidding left out (null leaves out its key) and a missing
        // custom_event each give BAD_REQUEST for all four formats, so twelve failures in all.
        loadEveryFormat(parameters(false, new IntersCustomEvent(), "1.5", "1.2"));
        loadEveryFormat(parameters(null, new IntersCustomEvent(), "1.5", "1.2"));
        loadEveryFormat(parameters(true, null, "1.5", "1.2"));
        assertEquals(failures(MaxAdapterError.BAD_REQUEST, 3), calls);
    }

    @Test
    public void noFillWhenTheBidMissesTheFloorOrAPriceIsMissing() {
        // A bid of 1.0 below the floor of 1.2, a missing floor and a missing eCPM each give
        // NO_FILL. A banner event is passed even to the other three formats, and they are still
        // expected to fail with NO_FILL.
        loadEveryFormat(parameters(true, new BannerCustomEvent(new View(activity)), "1.0", "1.2"));
        loadEveryFormat(parameters(true, new BannerCustomEvent(new View(activity)), "1.5", null));
        loadEveryFormat(parameters(true, new BannerCustomEvent(new View(activity)), null, "1.2"));
        assertEquals(failures(MaxAdapterError.NO_FILL, 3), calls);
    }

    @Test
    public void showFailsWithoutAMatchingStoredEvent() {
        // A show with null parameters before any load fails. After a rewarded load, an
        // interstitial show still fails, and that rewarded load does not report a failure.
        adapter.showRewardedAd(null, activity, (MaxRewardedAdapterListener) listener);
        adapter.loadRewardedAd(winning(new RewardedCustomEvent()), activity, (MaxRewardedAdapterListener) listener);
        adapter.showInterstitialAd(null, activity, (MaxInterstitialAdapterListener) listener);
        assertEquals(List.of(List.of("onRewardedAdDisplayFailed", MaxAdapterError.INTERNAL_ERROR), List.of("onRewardedAdLoaded"),
                List.of("onInterstitialAdDisplayFailed", MaxAdapterError.INTERNAL_ERROR)), calls);
    }
}
