/*
 * Robolectric tests that drive the billing, Facebook and Unity Ads plugins through Godot.call by
 * plugin name and method name. Each test gets a fresh Activity and engine from load. It then
 * checks a return value, the last signal string in godot.signals, log lines captured by ShadowLog,
 * or the views added under the Activity's content. Purchases are steered through the in-memory
 * BillingClient's test hooks.
 */
package io.zenrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each plugin loaded from the manifest by the Godot stand-in and called by name, as GDScript does. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static final String BILLING = io.zenrovo.billing.BuildConfig.GODOT_PLUGIN_NAME;
    private static final String FB = io.zenrovo.facebook.BuildConfig.GODOT_PLUGIN_NAME;
    private static final String ADS = io.zenrovo.unityads.BuildConfig.GODOT_PLUGIN_NAME;
    private Activity activity;
    private Godot godot;
    private Map<String, GodotPlugin> plugins;

    @Before
    public void load() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        godot = new Godot(activity);
        plugins = godot.loadPlugins();
    }

    private Object call(String plugin, String method, Object... args) throws Exception {
        return godot.call(plugin, method, args);
    }

    private String last() {
        // Signals are recorded as name.signal(args) with the arguments joined by ", ", so an empty
        // last argument leaves a trailing ", )"; this throws IndexOutOfBoundsException when
        // nothing was emitted.
        return godot.signals.get(godot.signals.size() - 1);
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private void pay(int state, String productId) throws Exception {
        // Arms the store so that only the next purchase flow takes payment, in the given state;
        // later flows end USER_CANCELED again.
        BillingClient.takePaymentForNextFlow(activity, state);
        call(BILLING, "purchase", productId);
    }

    @Test
    public void engineLoadsEveryPluginUnderItsName() throws Exception {
        assertEquals(Set.of(BILLING, FB, ADS), plugins.keySet());
        plugins.forEach((name, plugin) -> assertEquals(name, plugin.getPluginName()));
    }

    @Test
    public void connectStoreReportsReadyOrNoProducts() throws Exception {
        // The arguments are comma-separated in-app ids, then subscription ids; the second call,
        // holding only blanks and commas, is expected to report NO_PRODUCTS with an empty message,
        // so blank entries must be dropped.
        call(BILLING, "connect_store", "coins_100, coins_500", "vip_monthly");
        assertEquals(BILLING + ".billing_ready()", last());
        call(BILLING, "connect_store", "", " , ");
        assertEquals(BILLING + ".billing_failed(NO_PRODUCTS, )", last());
    }

    @Test
    public void isReadyOnceConnected() throws Exception {
        // is_ready returns a Boolean: false before connect_store and true after it, since
        // BillingClient.startConnection succeeds synchronously.
        assertEquals(false, call(BILLING, "is_ready"));
        call(BILLING, "connect_store", "coins_100", "");
        assertEquals(true, call(BILLING, "is_ready"));
    }

    @Test
    public void purchaseOutcomes() throws Exception {
        call(BILLING, "purchase", "coins_100");
        assertEquals(BILLING + ".purchase_error(coins_100, NOT_CONNECTED, )", last());
        call(BILLING, "connect_store", "coins_100,coins_500", "vip_monthly");
        call(BILLING, "purchase", "coins_100");
        // No payment is armed, so the store ends the flow USER_CANCELED, which is expected as
        // purchase_cancelled.
        assertEquals(BILLING + ".purchase_cancelled()", last());
        call(BILLING, "purchase", "gems");
        assertEquals(BILLING + ".purchase_error(gems, UNKNOWN_PRODUCT, )", last());
        pay(Purchase.PurchaseState.PURCHASED, "coins_100");
        assertEquals(BILLING + ".purchase_owned(coins_100)", last());
        pay(Purchase.PurchaseState.PURCHASED, "vip_monthly");
        // BillingClient rejects a subscription flow whose offer token matches none of its offers,
        // so this owned result also shows that the plugin passes an offer token.
        assertEquals(BILLING + ".purchase_owned(vip_monthly)", last());
        pay(Purchase.PurchaseState.PENDING, "coins_500");
        assertEquals(BILLING + ".purchase_pending(coins_500)", last());
        // Clearing first leaves only the signals of the repeat purchase, which the store answers
        // with ITEM_ALREADY_OWNED; purchase_owned may appear anywhere among them.
        godot.signals.clear();
        call(BILLING, "purchase", "coins_100"); // already owned: restored
        assertTrue(godot.signals.contains(BILLING + ".purchase_owned(coins_100)"));
    }

    @Test
    public void restoreAcknowledgesOwnedPurchases() throws Exception {
        call(BILLING, "connect_store", "coins_100", "");
        pay(Purchase.PurchaseState.PENDING, "coins_100");
        BillingClient.settlePending(activity); // paid, not acknowledged yet
        // restore is expected to report coins_100, now PURCHASED but still unacknowledged in the
        // store, as owned.
        call(BILLING, "restore");
        assertEquals(BILLING + ".purchase_owned(coins_100)", last());
    }

    @Test
    public void metaEventsStartOnMainCreate() throws Exception {
        assertEquals(true, call(FB, "fb_active"));
    }

    @Test
    public void fbLogSendsTheEvent() throws Exception {
        call(FB, "fb_log", "level_up");
        assertTrue(log("AppEventsLogger").contains("event level_up"));
    }

    @Test
    public void fbPurchaseSendsOnlyMoneyInAnIsoCurrency() throws Exception {
        // Zero, negative and NaN amounts, and the lowercase currency below, are each expected to
        // be rejected: four calls, hence four ERROR logs under the plugin's tag and only the 4.99
        // USD purchase logged.
        for (double bad : new double[] {0, -1, Double.NaN}) call(FB, "fb_purchase", bad, "USD");
        call(FB, "fb_purchase", 2.5, "usd");
        call(FB, "fb_purchase", 4.99, "USD");
        assertEquals(List.of("purchase 4.99 USD"), log("AppEventsLogger").stream()
                .filter(m -> m.startsWith("purchase")).collect(Collectors.toList()));
        assertEquals(4, ShadowLog.getLogsForTag(FB).stream().filter(l -> l.type == android.util.Log.ERROR).count());
    }

    @Test
    public void initializeReportsReadyOrFailure() throws Exception {
        // A game id of one space counts as blank and fails initialization, and is_ready stays
        // false afterwards.
        call(ADS, "initialize", " ", true);
        assertEquals(ADS + ".ads_init_failed(INVALID_ARGUMENT, Blank game id)", last());
        assertEquals(false, call(ADS, "is_ready"));
        call(ADS, "initialize", "1234567", true);
        assertEquals(ADS + ".ads_ready()", last());
        assertEquals(true, call(ADS, "is_ready"));
    }

    @Test
    public void setConsentReachesTheSdk() throws Exception {
        call(ADS, "set_consent", true, false, true);
        // The three booleans reach UnityAds' userConsent, userOptOut and nonBehavioral fields in
        // that order.
        assertEquals(List.of(true, false, true), List.of(UnityAds.userConsent, UnityAds.userOptOut, UnityAds.nonBehavioral));
    }

    private BannerView banner() { // the last view of the content, pinned to the bottom
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no children, getChildAt(-1) gives null, which fails the instanceof test, so banner
        // returns null; a FrameLayout host must hold a BannerView first or the cast throws.
        if (!(content.getChildAt(content.getChildCount() - 1) instanceof FrameLayout host)) return null;
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) host.getLayoutParams()).gravity);
        return (BannerView) host.getChildAt(0);
    }

    @Test
    public void showBannerAddsItAtTheBottom() throws Exception {
        call(ADS, "show_banner", "Banner_Android");
        // Showing before initialize is expected to fail with INITIALIZE_FAILED and to add no view.
        assertEquals(ADS + ".banner_failed(INITIALIZE_FAILED, Unity Ads is not initialized)", last());
        assertNull(banner());
        call(ADS, "initialize", "1234567", true);
        call(ADS, "show_banner", "Banner_Android");
        BannerView shown = banner();
        call(ADS, "show_banner", "Other");
        assertEquals(ADS + ".banner_shown()", last());
        // Three signals in all (banner_failed, ads_ready and banner_shown), so the two successful
        // show calls emit banner_shown only once, and the second call keeps the same BannerView.
        assertEquals(3, godot.signals.size());
        assertTrue(shown != null && shown == banner());
    }

    @Test
    public void hideBannerRemovesIt() throws Exception {
        call(ADS, "hide_banner");
        call(ADS, "initialize", "1234567", true);
        call(ADS, "show_banner", "Banner_Android");
        call(ADS, "hide_banner");
        assertNull(banner());
    }

    @Test
    public void loadInterstitialReportsReadyOrFailure() throws Exception {
        call(ADS, "initialize", "1234567", true);
        call(ADS, "load_interstitial", "");
        assertEquals(ADS + ".interstitial_failed(INVALID_ARGUMENT, Blank ad unit)", last());
        call(ADS, "load_interstitial", "Interstitial_Android");
        assertEquals(ADS + ".interstitial_ready()", last());
    }

    @Test
    public void showInterstitialOnlyOnceLoaded() throws Exception {
        call(ADS, "initialize", "1234567", true);
        call(ADS, "load_interstitial", "Interstitial_Android");
        call(ADS, "show_interstitial", "Interstitial_Android");
        assertEquals(ADS + ".interstitial_closed()", last());
        // A loaded interstitial serves one show: after interstitial_closed, a second show without
        // a new load is expected to fail with NOT_READY.
        call(ADS, "show_interstitial", "Interstitial_Android");
        assertEquals(ADS + ".interstitial_failed(NOT_READY, Ad unit not loaded)", last());
    }
}
