// Stand-in for Play Billing's BillingClient: an in-memory store, one for each application, with no
// Play Store behind it. It answers unpaid: a purchase flow ends USER_CANCELED and nothing is owned,
// unless a test's own call to takePaymentForNextFlow has it take payment. Callbacks run at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    /** One application's account in the store: what it owns, and the payment for its next flow. */
    private static final class Account {
        final List<Purchase> owned = new ArrayList<>();
        int nextPayment = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    private static final Map<Context, Account> ACCOUNTS = new WeakHashMap<>();

    private final Account account;
    private PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context) {
        this.account = account(context);
    }

    private static synchronized Account account(Context context) {
        return ACCOUNTS.computeIfAbsent(context.getApplicationContext(), c -> new Account());
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /** Test hook: the next purchase flow of this application is paid, ending PURCHASED or PENDING. */
    public static void takePaymentForNextFlow(Context context, int purchaseState) {
        account(context).nextPayment = purchaseState;
    }

    /** Test hook: the pending payments of this application arrive; the purchases stay unacknowledged. */
    public static void settlePending(Context context) {
        for (Purchase p : account(context).owned) {
            if (p.purchaseState == Purchase.PurchaseState.PENDING) p.purchaseState = Purchase.PurchaseState.PURCHASED;
        }
    }

    /** The client is its own builder. */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient(context);
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient enableAutoServiceReconnection() {
        return this;
    }

    /**
     * build returns this with no checks; Play Billing's builder throws IllegalArgumentException
     * when no purchases listener or no pending-purchase support was set.
     */
    public BillingClient build() {
        return this;
    }

    /**
     * Connection succeeds at once and the callback runs before startConnection returns; Play
     * Billing connects to the Play Store service asynchronously and can report failure or
     * disconnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every requested id gets details here, whether or not it exists, with one offer per
     * subscription; Play Billing returns only products configured for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener done) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            List<ProductDetails.SubscriptionOfferDetails> offers = ProductType.SUBS.equals(p.productType)
                    ? List.of(new ProductDetails.SubscriptionOfferDetails(p.productId + ":base")) : null;
            found.add(new ProductDetails(p.productId, p.productType, offers));
        }
        done.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    /**
     * The listener is called before launchBillingFlow returns; in Play Billing the outcome arrives
     * later, after the user leaves the purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        BillingFlowParams.ProductDetailsParams item = params.products.get(0);
        ProductDetails details = item.productDetails;
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && offers.stream().noneMatch(o -> o.getOfferToken().equals(item.offerToken))) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs one of its offer tokens");
        }
        for (Purchase p : account.owned) {
            if (p.getProducts().contains(details.getProductId())) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Already owned"), null);
                return result(BillingResponseCode.OK, "");
            }
        }
        int payment = account.nextPayment;
        account.nextPayment = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (payment == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment taken"), null);
        } else {
            Purchase bought = new Purchase(details.getProductId(), details.getProductType(), payment,
                    UUID.randomUUID().toString());
            account.owned.add(bought);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), List.of(bought));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener done) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : account.owned) {
            if (p.productType.equals(params.productType)) found.add(p);
        }
        done.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener done) {
        for (Purchase p : account.owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken) && p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                p.acknowledged = true;
                done.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                return;
            }
        }
        done.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase"));
    }
}
