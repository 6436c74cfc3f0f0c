/*
 * Shows Unity Ads banners and interstitials for Godot scripts and reports each outcome back as a
 * Godot signal. The banner is built on the UI thread inside a FrameLayout host pinned to the
 * bottom of the screen. bannerHost and bannerView hold the single live banner until hide_banner or
 * a load failure tears both down. Interstitials go through load_interstitial and then
 * show_interstitial, with readiness, failure and completion reported as signals. Each failure
 * signal carries an error name and a message, using "UNKNOWN" and an empty string when the SDK
 * passes null.
 */
package io.zenrovo.unityads

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Unity Ads for Godot (FoundersFortuneUnityAds).
 * Banner + interstitial.
 */
class GodotAndroidPlugin(godot: Godot) : GodotPlugin(godot) {

    override fun getPluginName() = "FoundersFortuneUnityAds"

    /**
     * bannerHost and bannerView are both set only while a banner is attached, and show_banner
     * checks bannerView to avoid adding a second banner.
     */
    private var bannerHost: FrameLayout? = null
    private var bannerView: BannerView? = null
    private var interstitialUnit = ""

    /**
     * Every signal emitted below must be declared here. The failure signals declare two String
     * arguments, which match the error name and message passed to emitSignal.
     */
    override fun getPluginSignals(): Set<SignalInfo> = setOf(
        SIG_READY, SIG_INIT_FAILED, SIG_BANNER_SHOWN, SIG_BANNER_FAILED,
        SIG_INTERSTITIAL_READY, SIG_INTERSTITIAL_FAILED, SIG_INTERSTITIAL_CLOSED
    )

    @UsedByGodot
    fun initialize(gameId: String, testMode: Boolean) {
        // The outcome arrives through the listener: ads_ready on success, or ads_init_failed with
        // the error name and message.
        UnityAds.initialize(activity?.applicationContext, gameId, testMode, object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                emitSignal(SIG_READY.name)
            }
            override fun onInitializationFailed(
                error: UnityAds.UnityAdsInitializationError?, message: String?
            ) {
                emitSignal(SIG_INIT_FAILED.name, error?.name ?: "UNKNOWN", message ?: "")
            }
        })
    }

    @UsedByGodot
    fun is_ready(): Boolean = UnityAds.isInitialized()

    @UsedByGodot
    fun set_consent(gdprConsent: Boolean, ccpaOptOut: Boolean, nonBehavioural: Boolean) {
        // The three flags go straight to the SDK, and nothing is stored in the plugin.
        UnityAds.setUserConsent(gdprConsent)
        UnityAds.setUserOptOut(ccpaOptOut)
        UnityAds.setNonBehavioral(nonBehavioural)
    }

    @UsedByGodot
    fun show_banner(adUnitId: String) {
        // This runs on the UI thread because it creates and attaches views. If a banner already
        // exists it returns at once, so a second call with a different ad unit keeps the first
        // banner.
        runOnUiThread {
            val a = activity ?: return@runOnUiThread
            if (bannerView != null) return@runOnUiThread
            val host = FrameLayout(a)
            val banner = BannerView(a, adUnitId, UnityBannerSize(320, 50))
            // banner_shown fires from onBannerLoaded, when loading finishes, not from
            // onBannerShown.
            banner.listener = object : BannerView.IListener {
                override fun onBannerLoaded(b: BannerView) {
                    emitSignal(SIG_BANNER_SHOWN.name)
                }
                override fun onBannerShown(b: BannerView) {}
                override fun onBannerClick(b: BannerView) {}
                override fun onBannerLeftApplication(b: BannerView) {}
                override fun onBannerFailedToLoad(b: BannerView, info: BannerErrorInfo?) {
                    // Teardown is posted to the UI thread because it removes views, and the
                    // banner_failed signal below is emitted without waiting for it.
                    runOnUiThread {
                        bannerView?.let {
                            bannerHost?.removeView(it)
                            it.destroy()
                        }
                        (bannerHost?.parent as? ViewGroup)?.removeView(bannerHost)
                        bannerView = null
                        bannerHost = null
                    }
                    emitSignal(SIG_BANNER_FAILED.name, info?.errorCode?.name ?: "UNKNOWN", info?.errorMessage ?: "")
                }
            }
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Centers the fixed 320x50 banner inside the full-width host.
            lp.gravity = Gravity.CENTER
            host.addView(banner, lp)
            // Full-width host pinned to the bottom of the screen.
            a.addContentView(
                host,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also { it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM }
            )
            // The fields are set before load, so a failure callback can find these views and
            // remove them.
            bannerHost = host
            bannerView = banner
            banner.load()
        }
    }

    @UsedByGodot
    fun hide_banner() {
        runOnUiThread {
            // This is the same teardown as the failure path. With no banner present, the null
            // checks skip every step.
            bannerView?.let {
                bannerHost?.removeView(it)
                it.destroy()
            }
            (bannerHost?.parent as? ViewGroup)?.removeView(bannerHost)
            bannerView = null
            bannerHost = null
        }
    }

    @UsedByGodot
    fun load_interstitial(adUnitId: String) {
        interstitialUnit = adUnitId
        // interstitial_ready fires when the ad loads; otherwise interstitial_failed fires with the
        // error name and message.
        UnityAds.load(adUnitId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                emitSignal(SIG_INTERSTITIAL_READY.name)
            }
            override fun onUnityAdsFailedToLoad(
                placementId: String, error: UnityAds.UnityAdsLoadError?, message: String?
            ) {
                emitSignal(SIG_INTERSTITIAL_FAILED.name, error?.name ?: "UNKNOWN", message ?: "")
            }
        })
    }

    @UsedByGodot
    fun show_interstitial(adUnitId: String) {
        val a = activity
        // With no activity, failure is reported at once, with error name NO_ACTIVITY and an empty
        // message.
        if (a == null) {
            emitSignal(SIG_INTERSTITIAL_FAILED.name, "NO_ACTIVITY", "")
            return
        }
        UnityAds.show(a, adUnitId, object : IUnityAdsShowListener {
            override fun onUnityAdsShowStart(placementId: String) {}
            override fun onUnityAdsShowClick(placementId: String) {}
            override fun onUnityAdsShowFailure(
                placementId: String, error: UnityAds.UnityAdsShowError?, message: String?
            ) {
                emitSignal(SIG_INTERSTITIAL_FAILED.name, error?.name ?: "UNKNOWN", message ?: "")
            }
            // interstitial_closed fires for any completion state, because state is never checked.
            override fun onUnityAdsShowComplete(
                placementId: String, state: UnityAds.UnityAdsShowCompletionState?
            ) {
                emitSignal(SIG_INTERSTITIAL_CLOSED.name)
            }
        })
    }

    companion object {
        /**
         * These names are the signal names that Godot scripts connect to.
         */
        private val SIG_READY = SignalInfo("ads_ready")
        private val SIG_INIT_FAILED = SignalInfo("ads_init_failed", String::class.java, String::class.java)
        private val SIG_BANNER_SHOWN = SignalInfo("banner_shown")
        private val SIG_BANNER_FAILED = SignalInfo("banner_failed", String::class.java, String::class.java)
        private val SIG_INTERSTITIAL_READY = SignalInfo("interstitial_ready")
        private val SIG_INTERSTITIAL_FAILED = SignalInfo("interstitial_failed", String::class.java, String::class.java)
        private val SIG_INTERSTITIAL_CLOSED = SignalInfo("interstitial_closed")
    }
}
