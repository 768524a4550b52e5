/*
 * The start: does AppLovin MAX's part for AdxBidMediationAdapter under Robolectric and prints every
 * MAX listener callback. The bid's eCPM and floor price come from -Decpm and -Dfloor.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.adxcorp.ads.common.BannerCustomEvent;
import com.adxcorp.ads.common.CustomEvent;
import com.adxcorp.ads.common.IntersCustomEvent;
import com.adxcorp.ads.common.RewardedCustomEvent;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdxBidExample {

    @Test
    public void run() {
        // Both prices stay strings: parameters puts the eCPM into the local extras under adx_ecpm
        // and the floor into custom_parameters under floor_price, so any parsing or comparison of
        // them is left to the adapter.
        String ecpm = System.getProperty("ecpm", "1.5");
        String floor = System.getProperty("floor", "1.2");
        // buildActivity(...).get() hands back the Activity without driving it through onCreate or
        // any later lifecycle step, which is enough to serve as the context the adapter's calls
        // take.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AdxBidMediationAdapter adapter = new AdxBidMediationAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()));
        // No initialization parameters are passed; the completion is only printed, and the test
        // class expects it with DOES_NOT_APPLY and a null message.
        adapter.initialize(null, activity, (status, message) -> System.out.println("onCompletion [" + status + ", " + message + "]"));
        // The calls list records every callback in the order it arrives, and the one proxy from
        // listener is cast to whichever listener interface each call needs.
        List<List<Object>> calls = new ArrayList<>();
        Object listener = listener(calls);

        // The banner event wraps a fresh View; the test class expects that same View instance back
        // in onAdViewAdLoaded.
        adapter.loadAdViewAd(parameters(true, new BannerCustomEvent(new View(activity)), ecpm, floor), MaxAdFormat.BANNER, activity, (MaxAdViewAdapterListener) listener);
        adapter.loadNativeAd(parameters(true, new CustomEvent(), ecpm, floor), activity, (MaxNativeAdAdapterListener) listener);
        // The adapter keeps only the last loaded event, so each show follows its own load; as MAX
        // does, only a loaded ad is shown.
        MaxAdapterResponseParameters interstitial = parameters(true, new IntersCustomEvent(), ecpm, floor);
        // The same parameters object is reused for the show below, so the show sees the same
        // custom_event that was just loaded.
        adapter.loadInterstitialAd(interstitial, activity, (MaxInterstitialAdapterListener) listener);
        // This reads the newest entry in calls right after the load, so it relies on the load
        // reporting before it returns; when the load fails instead, the show is skipped.
        if (calls.get(calls.size() - 1).get(0).equals("onInterstitialAdLoaded"))
            adapter.showInterstitialAd(interstitial, activity, (MaxInterstitialAdapterListener) listener);
        MaxAdapterResponseParameters rewarded = parameters(true, new RewardedCustomEvent(), ecpm, floor);
        adapter.loadRewardedAd(rewarded, activity, (MaxRewardedAdapterListener) listener);
        if (calls.get(calls.size() - 1).get(0).equals("onRewardedAdLoaded"))
            adapter.showRewardedAd(rewarded, activity, (MaxRewardedAdapterListener) listener);
    }

    // The parameters MAX passes: a null value leaves its key out.
    static MaxAdapterResponseParameters parameters(Boolean enableBidding, CustomEvent customEvent, String ecpm, String floor) {
        // Local extras carry the bidding switch, the loaded ADX event and the eCPM; the floor
        // lives in the server bundle instead, nested under custom_parameters.
        Map<String, Object> localExtra = new HashMap<>();
        if (enableBidding != null) localExtra.put("enable_bidding", enableBidding);
        if (customEvent != null) localExtra.put("custom_event", customEvent);
        if (ecpm != null) localExtra.put("adx_ecpm", ecpm);
        Bundle customParameters = new Bundle();
        if (floor != null) customParameters.putString("floor_price", floor);
        Bundle serverParameters = new Bundle();
        serverParameters.putBundle("custom_parameters", customParameters);
        // The proxy answers getLocalExtraParameters with the map and every other method with the
        // server bundle, so only those two getters return meaningful values.
        return (MaxAdapterResponseParameters) Proxy.newProxyInstance(AdxBidExample.class.getClassLoader(),
                new Class<?>[]{MaxAdapterResponseParameters.class},
                (proxy, method, args) -> method.getName().equals("getLocalExtraParameters") ? localExtra : serverParameters);
    }

    // One listener for every format: it prints each callback and adds [name, arguments...] to calls.
    static Object listener(List<List<Object>> calls) {
        // One proxy implements all four listener interfaces, which lets the same object be cast to
        // each of them.
        return Proxy.newProxyInstance(AdxBidExample.class.getClassLoader(),
                new Class<?>[]{MaxAdViewAdapterListener.class, MaxInterstitialAdapterListener.class, MaxNativeAdAdapterListener.class, MaxRewardedAdapterListener.class},
                (proxy, method, args) -> {
                    // List.of gives a fixed-size list, so it is copied into an ArrayList before
                    // the arguments are appended; for example, onAdViewAdLoaded(view) is recorded
                    // as [onAdViewAdLoaded, view].
                    List<Object> call = new ArrayList<>(List.of(method.getName()));
                    // A call with no arguments gives a null args array, and the entry then holds
                    // only the method name.
                    if (args != null) call.addAll(Arrays.asList(args));
                    System.out.println(call);
                    calls.add(call);
                    // Every listener method returns nothing, so null is returned for all of them.
                    return null;
                });
    }
}
