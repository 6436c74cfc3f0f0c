// Stand-in for the Unity Ads SDK, with no ad server: it initializes with a game id, keeps the
// consent flags, loads any named unit and shows a loaded one; its state lasts as long as the app.
package com.unity3d.ads;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static Application process;
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();
    public static Boolean userConsent, userOptOut, nonBehavioral;

    private UnityAds() {}

    private static void process() {
        Application current = ActivityThread.currentApplication();
        if (current == process) return;
        process = current;
        initialized = false;
        loaded.clear();
        userConsent = userOptOut = nonBehavioral = null;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        process();
        if (context == null || gameId == null || gameId.trim().isEmpty()) {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT,
                    context == null ? "No context" : "Blank game id");
            return;
        }
        initialized = true;
        // Success is reported at once on the caller's thread with no network step, where Unity Ads
        // finishes initializing asynchronously.
        listener.onInitializationComplete();
    }

    public static boolean isInitialized() {
        process();
        return initialized;
    }

    public static void setUserConsent(boolean consent) {
        process();
        userConsent = consent;
    }

    public static void setUserOptOut(boolean optOut) {
        process();
        userOptOut = optOut;
    }

    public static void setNonBehavioral(boolean nonBehavioural) {
        process();
        nonBehavioral = nonBehavioural;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (!isInitialized()) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
        } else if (placementId == null || placementId.trim().isEmpty()) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Blank ad unit");
        } else {
            // Any non-blank unit loads at once and never gets no fill, unlike the real SDK, which
            // asks its ad server.
            loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        }
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!isInitialized()) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Not initialized");
        } else if (!loaded.remove(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Ad unit not loaded");
        } else {
            // Start and complete follow back to back with nothing shown, where the real SDK opens
            // a full-screen ad.
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        }
    }
}
