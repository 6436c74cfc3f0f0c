// Stand-in for Meta's AppEventsLogger: logs each event and purchase through android.util.Log
// once FacebookSdk has started, and sends nothing anywhere.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import com.facebook.FacebookSdk;
import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {}

    private static void requireStarted() {
        if (!FacebookSdk.isInitialized()) throw new IllegalStateException("FacebookSdk has not started");
    }

    public static void activateApp(Application application) {
        requireStarted();
        Log.i(TAG, "activated " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        requireStarted();
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
