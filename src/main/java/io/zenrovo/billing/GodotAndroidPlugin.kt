/*
 * Bridges Google Play Billing to Godot. GDScript calls connect_store, purchase and restore, and
 * every outcome comes back as a signal rather than a return value. connect_store fills kinds from
 * comma-separated id lists and builds one BillingClient. When setup succeeds, refreshAll loads
 * ProductDetails into known and replays owned purchases. purchase reads known, so it needs the
 * asynchronous details query to have finished first. Listener updates and restore queries both go
 * through settle, which acknowledges a purchase if needed before report emits purchase_owned.
 */
package io.zenrovo.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Founders Fortune — Google Play Billing bridge for the Godot Android plugin.
 *
 * Exposes to GDScript three calls — connect once, buy / subscribe by
 * product id, restore — and reports back through signals. A purchase that
 * reaches PURCHASED is acknowledged when it is settled, both from purchase
 * updates and from restore(). Restores / reinstalls arrive via
 * queryPurchasesAsync; restore() queries again.
 *
 * Signals:
 *   billing_ready()
 *   billing_failed(code: String, message: String)
 *   purchase_owned(product_id: String)
 *   purchase_cancelled()                 -- user hit back; not an error
 *   purchase_pending(product_id: String) -- deferred payment method
 *   purchase_error(product_id: String, code: String, message: String)
 */
class GodotAndroidPlugin(godot: Godot) : GodotPlugin(godot) {

    /**
     * Created once by the first connect_store that reaches the builder; later calls reuse it and
     * only refresh.
     */
    private var client: BillingClient? = null
    /**
     * Filled only by queryDetails callbacks; entries are added or overwritten here, never removed.
     */
    private val known = mutableMapOf<String, ProductDetails>()
    /**
     * Rebuilt on each connect_store; an id present in both lists ends as SUBS because the
     * subscription list is applied second.
     */
    private val kinds = mutableMapOf<String, String>() // product id -> inapp|subs

    override fun getPluginName(): String = "FoundersFortuneBilling"

    /**
     * Every name passed to emitSignal must be one of these registered signals.
     */
    override fun getPluginSignals(): Set<SignalInfo> = setOf(
        SIG_READY, SIG_FAILED, SIG_OWNED, SIG_CANCELLED, SIG_PENDING, SIG_ERROR,
    )

    /** Call once at boot, before any purchase. */
    @UsedByGodot
    fun connect_store(oneTimeIds: String, subscriptionIds: String) {
        // emitSignal returns Unit, so `return emitSignal(...)` reports the failure and leaves the
        // method without throwing.
        val act = activity ?: return emitSignal(SIG_FAILED.name, "NO_ACTIVITY", "")
        kinds.clear()
        // Blank entries are dropped, so " a, ,b" yields ids a and b, and an empty string adds
        // nothing.
        oneTimeIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { kinds[it] = BillingClient.ProductType.INAPP }
        subscriptionIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { kinds[it] = BillingClient.ProductType.SUBS }
        // Checked before any client is built, so no connection starts without products.
        if (kinds.isEmpty()) return emitSignal(SIG_FAILED.name, "NO_PRODUCTS", "")

        // A repeat call re-queries details and purchases with the new kinds but emits no second
        // billing_ready.
        if (client != null) { refreshAll(); return }
        // Listener results go to onPurchases; pending one-time purchases are enabled so deferred
        // payments surface as PENDING.
        client = BillingClient.newBuilder(act)
            .setListener { result, purchases -> onPurchases(result, purchases) }
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .build()
        client!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingResponseCode.OK) {
                    emitSignal(SIG_FAILED.name, codeName(result.responseCode),
                        result.debugMessage ?: "")
                } else {
                    // refreshAll only starts asynchronous queries, so billing_ready can reach
                    // GDScript before known is filled; an early purchase then reports
                    // UNKNOWN_PRODUCT.
                    refreshAll()
                    emitSignal(SIG_READY.name)
                }
            }
            // Left empty because the builder enabled automatic service reconnection.
            override fun onBillingServiceDisconnected() { /* autoServiceReconnection */ }
        })
    }

    /**
     * False before connect_store and whenever the client is not currently connected.
     */
    @UsedByGodot
    fun is_ready(): Boolean = client?.isReady == true

    /** Start a purchase flow for one product id (works for inapp + subscription). */
    @UsedByGodot
    fun purchase(productId: String) {
        val cli = client
        val act = activity
        // A missing client, a disconnected client or no activity all give the same NOT_CONNECTED
        // error.
        if (cli == null || !cli.isReady || act == null)
            return emitSignal(SIG_ERROR.name, productId, "NOT_CONNECTED", "")
        val details = known[productId]
            ?: return emitSignal(SIG_ERROR.name, productId, "UNKNOWN_PRODUCT", "")

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        // A subscription cannot launch without an offer token; one-time products skip this step.
        if (details.productType == BillingClient.ProductType.SUBS) {
            // Subscriptions use the first available offer.
            val offer = details.subscriptionOfferDetails?.firstOrNull()
                ?: return emitSignal(SIG_ERROR.name, productId, "NO_BASE_PLAN", "")
            productParams.setOfferToken(offer.offerToken)
        }
        val flow = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .build()
        // The code here only says whether the flow opened; the purchase outcome arrives later
        // through onPurchases.
        runOnUiThread {
            val r = cli.launchBillingFlow(act, flow)
            if (r.responseCode != BillingResponseCode.OK) {
                emitSignal(SIG_ERROR.name, productId, codeName(r.responseCode),
                    r.debugMessage ?: "")
            }
        }
    }

    /** Query active purchases (restore/reinstall) and report each owned id. */
    @UsedByGodot
    fun restore() {
        // Does nothing before connect_store has created a client.
        val cli = client ?: return
        // The two type queries run independently; each callback ignores its BillingResult and
        // settles whatever purchases it returns. Already-acknowledged purchases emit
        // purchase_owned again on every restore, so GDScript must tolerate duplicates.
        for (type in setOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
            cli.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build()
            ) { _, purchases -> purchases.forEach { settle(it) } }
        }
    }

    // --- internals --------------------------------------------------------

    private fun refreshAll() { queryDetails(BillingClient.ProductType.INAPP)
        // Starts the details queries first, then restore; all three complete asynchronously in any
        // order.
        queryDetails(BillingClient.ProductType.SUBS); restore() }

    private fun queryDetails(type: String) {
        val cli = client ?: return
        // Only ids registered under this type are asked for, so each type needs its own request.
        val ids = kinds.filterValues { it == type }.keys
        if (ids.isEmpty()) return
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it).setProductType(type).build()
        }
        cli.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(products).build()
        ) { result, found ->
            if (result.responseCode != BillingResponseCode.OK) {
                // Can fire after billing_ready, so GDScript may see billing_failed following a
                // successful setup.
                emitSignal(SIG_FAILED.name, codeName(result.responseCode),
                    result.debugMessage ?: "")
            } else {
                // Ids the store does not return get no entry, and purchase reports UNKNOWN_PRODUCT
                // for them.
                found.productDetailsList.forEach { known[it.productId] = it }
            }
        }
    }

    /**
     * purchases may be null even on OK, which the safe call handles.
     */
    private fun onPurchases(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            BillingResponseCode.OK -> purchases?.forEach { settle(it) }
            // Carries no product id because the listener does not tie the result to one.
            BillingResponseCode.USER_CANCELED -> emitSignal(SIG_CANCELLED.name)
            // Replays owned purchases, so GDScript receives purchase_owned instead of an error.
            BillingResponseCode.ITEM_ALREADY_OWNED -> restore()
            else -> emitSignal(SIG_ERROR.name, "", codeName(result.responseCode),
                result.debugMessage ?: "")
        }
    }

    /**
     * States other than PENDING and PURCHASED emit nothing.
     */
    private fun settle(purchase: Purchase) {
        when (purchase.purchaseState) {
            // Not acknowledged here; acknowledgment happens once a later update or restore sees it
            // as PURCHASED.
            Purchase.PurchaseState.PENDING ->
                purchase.products.forEach { emitSignal(SIG_PENDING.name, it) }
            Purchase.PurchaseState.PURCHASED -> {
                // Already acknowledged, so it is reported without another acknowledge call.
                if (purchase.isAcknowledged) { report(purchase); return }
                val cli = client ?: return
                // purchase_owned is emitted only after the acknowledgment succeeds; on failure the
                // error names only the first product id.
                cli.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                ) { ack ->
                    if (ack.responseCode == BillingResponseCode.OK) report(purchase)
                    else emitSignal(SIG_ERROR.name, purchase.products.firstOrNull() ?: "",
                        "ACK_FAILED", ack.debugMessage ?: "")
                }
            }
        }
    }

    private fun report(purchase: Purchase) {
        // Ownership is reported, never self-granted: every product id in the
        // purchase is emitted to GDScript.
        purchase.products.forEach { emitSignal(SIG_OWNED.name, it) }
    }

    /**
     * Codes not listed fall through to a numeric name, e.g. 99 becomes "UNKNOWN_99".
     */
    private fun codeName(code: Int): String = when (code) {
        BillingResponseCode.OK -> "OK"
        BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingResponseCode.ERROR -> "ERROR"
        BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
        else -> "UNKNOWN_$code"
    }

    /**
     * The argument classes must match the count and order of the values passed to emitSignal, e.g.
     * purchase_error takes product id, code and message.
     */
    companion object {
        private val SIG_READY = SignalInfo("billing_ready")
        private val SIG_FAILED = SignalInfo("billing_failed",
            String::class.java, String::class.java)
        private val SIG_OWNED = SignalInfo("purchase_owned", String::class.java)
        private val SIG_CANCELLED = SignalInfo("purchase_cancelled")
        private val SIG_PENDING = SignalInfo("purchase_pending", String::class.java)
        private val SIG_ERROR = SignalInfo("purchase_error",
            String::class.java, String::class.java, String::class.java)
    }
}
