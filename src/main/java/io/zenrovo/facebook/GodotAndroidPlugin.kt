/*
 * Starts Meta app event logging when Godot creates the main activity and gives Godot scripts three
 * calls: a status check, named event logging and purchase logging. onMainCreate sets the app id
 * and client token, initializes the SDK and activates the app, then records the outcome in the
 * started flag. Both logging methods return early until that flag is true. Every SDK call sits
 * inside a catch, so failures end up in the log instead of being thrown into the engine.
 */
package io.zenrovo.facebook

import android.app.Activity
import android.util.Log
import android.view.View
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Meta App Events for Godot (FoundersFortuneFacebook).
 */
class GodotAndroidPlugin(godot: Godot) : GodotPlugin(godot) {

    override fun getPluginName() = "FoundersFortuneFacebook"

    private var started = false

    /**
     * Returns null because the plugin adds no view. If any step throws, started stays false, so
     * the logging calls below do nothing for the rest of the session.
     */
    override fun onMainCreate(activity: Activity?): View? {
        if (activity == null) return null
        try {
            FacebookSdk.setApplicationId(APP_ID)
            FacebookSdk.setClientToken(CLIENT_TOKEN)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            // Start app event logging for this application.
            AppEventsLogger.activateApp(activity.application)
            started = true
            Log.i(TAG, "Meta app events active for $APP_ID")
        } catch (t: Throwable) {
            Log.e(TAG, "Meta app events failed to start: ${t.message}")
            started = false
        }
        return null
    }

    @UsedByGodot
    fun fb_active(): Boolean = started

    /** Log a named app event. */
    @UsedByGodot
    fun fb_log(event: String) {
        // Nothing is sent when setup in onMainCreate did not succeed.
        if (!started) return
        try {
            val a = activity ?: return
            AppEventsLogger.newLogger(a).logEvent(event)
        } catch (t: Throwable) {
            Log.e(TAG, "logEvent($event) failed: ${t.message}")
        }
    }

    /** Log a purchase of real money; non-positive amounts are ignored. */
    @UsedByGodot
    fun fb_purchase(amount: Double, currency: String) {
        if (!started) return
        // For example, 0.0 or -4.99 is rejected and logged here, while 4.99 goes on to the SDK.
        if (amount <= 0.0) {
            Log.e(TAG, "fb_purchase ignored: amount $amount is not money")
            return
        }
        try {
            val a = activity ?: return
            // Currency.getInstance throws for a code it does not know, and that failure lands in
            // the catch below rather than reaching Godot.
            AppEventsLogger.newLogger(a)
                .logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency))
            Log.i(TAG, "purchase logged: $amount $currency")
        } catch (t: Throwable) {
            Log.e(TAG, "logPurchase($amount, $currency) failed: ${t.message}")
        }
    }

    companion object {
        private const val APP_ID = "YOUR_FACEBOOK_APP_ID"
        private const val CLIENT_TOKEN = "YOUR_FACEBOOK_CLIENT_TOKEN"
        private const val TAG = "FoundersFortuneFacebook"
    }
}
