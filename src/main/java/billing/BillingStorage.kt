/*
 * Persists billing-related data in the iap_sp shared preferences file and keeps product details in
 * memory. Owned purchases are stored as a single JSON string under a key read from string
 * resources, and addPurchase and removePurchase each load the whole list, change it and save it
 * back. Advertising and analytics ids are stored as plain strings under their own resource keys.
 * Product details reach the in-memory map only through cacheSkuDetails and are lost when the
 * process ends.
 */
package billing

import android.content.SharedPreferences
import com.android.billing.data.PurchaseData
import com.android.billing.data.SkuDetail
import com.android.billingclient.api.ProductDetails
import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import logging.Logger
import iap.SkuPriceHelper
import org.json.JSONArray
import org.json.JSONObject
import strings.PrefKeys
import java.util.concurrent.ConcurrentHashMap

object BillingStorage {
    /**
     * Thread-safe map from product id to its details; cacheSkuDetails fills it, and getSkuDetail
     * returns null for any id that was never cached.
     */
    private var skuDetailMap = ConcurrentHashMap<String, SkuDetail>()

    /**
     * Resolves the preferences again on every access instead of caching them, routing the context
     * through SharedPrefsProvider with the same file name.
     */
    private val prefs: SharedPreferences
        get() = SharedPrefsProvider.contextFor(AppContextHolder.getContext(), "iap_sp")
            .getSharedPreferences("iap_sp", 0)

    /**
     * Returns an empty string both when the key was never stored and when reading throws, so
     * callers cannot tell those two cases apart.
     */
    val adId: String
        get() {
            try {
                val adIdKey = AppContextHolder.getContext().getString(
                    PrefKeys.AD_ID
                )
                if (prefs.contains(adIdKey)) {
                    // A stored null would come back as null, and the elvis operator turns it into
                    // an empty string.
                    return prefs.getString(adIdKey, "") ?: ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error("getAdId error: " + e.message)
            }
            return ""
        }

    /**
     * Behaves like adId, but reads the GA_ID key.
     */
    val gaId: String
        get() {
            try {
                val gaIdKey =
                    AppContextHolder.getContext().getString(PrefKeys.GA_ID)
                if (prefs.contains(gaIdKey)) {
                    return prefs.getString(gaIdKey, "") ?: ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error("getGaId error: " + e.message)
            }
            return ""
        }

    /**
     * Loads the list from preferences on every read and casts it to ArrayList.
     */
    val purchaseList2: ArrayList<String>
        get() = loadPurchaseData().purchaseList as ArrayList<String>

    fun setPurchaseList(newPurchaseList: List<String>) {
        val purchaseData = PurchaseData(newPurchaseList)
        savePurchaseData(purchaseData)
    }

    /**
     * The stored form is {"purchaseList":["sku1","sku2"]}. A missing or empty value, or any parse
     * failure, produces an empty PurchaseData instead of an error.
     */
    fun loadPurchaseData(): PurchaseData {
        try {
            val purchaseListKey = AppContextHolder.getContext().getString(
                PrefKeys.PURCHASE_LIST
            )
            val purchaseListStr = prefs.getString(purchaseListKey, "")
            if (purchaseListStr == null || purchaseListStr.length == 0) {
                return PurchaseData()
            }
            val jsonObject = JSONObject(purchaseListStr)
            val jsonArray = jsonObject.getJSONArray("purchaseList")
            val purchaseList: MutableList<String> = ArrayList<String>()
            // Copies entries in stored order, keeping any duplicates found in the JSON.
            for (i in 0..<jsonArray.length()) {
                val purchase: String = jsonArray.getString(i)
                purchaseList.add(purchase)
            }
            return PurchaseData(purchaseList)
        } catch (e: Exception) {
            e.printStackTrace()
            return PurchaseData()
        }
    }

    fun getSkuDetail(sku: String): SkuDetail? {
        return skuDetailMap.get(sku)
    }

    /**
     * An empty list is written as an empty string instead of JSON, and loadPurchaseData reads that
     * back as an empty list. With useCommit the write blocks until it is saved; otherwise apply
     * returns at once and saves in the background.
     */
    fun savePurchaseData(purchaseData: PurchaseData, useCommit: Boolean = false) {
        try {
            val key =
                AppContextHolder.getContext().getString(PrefKeys.PURCHASE_LIST)
            val purchaseList = purchaseData.purchaseList
            var purchaseListStr: String? = ""
            if (!purchaseList.isEmpty()) {
                val jsonObject = JSONObject()
                val purchaseJsonArray = JSONArray()
                for (purchase in purchaseList) {
                    purchaseJsonArray.put(purchase)
                }
                jsonObject.put("purchaseList", purchaseJsonArray)
                purchaseListStr = jsonObject.toString()
            }
            if (useCommit) {
                prefs.edit().putString(key, purchaseListStr).commit()
            } else {
                prefs.edit().putString(key, purchaseListStr).apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the id under the AD_ID resource key, with useCommit choosing a blocking commit over
     * apply; errors are logged and not rethrown.
     */
    fun setAdId(adId: String?, useCommit: Boolean) {
        try {
            val adIdKey = AppContextHolder.getContext().getString(
                PrefKeys.AD_ID
            )
            if (useCommit) {
                prefs.edit().putString(adIdKey, adId).commit()
            } else {
                prefs.edit().putString(adIdKey, adId).apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("setAdId error: " + e.message)
        }
    }

    /**
     * Same as setAdId, but for the GA_ID key.
     */
    fun setGaId(gaId: String?, useCommit: Boolean) {
        try {
            val gaIdKey =
                AppContextHolder.getContext().getString(PrefKeys.GA_ID)
            if (useCommit) {
                prefs.edit().putString(gaIdKey, gaId).commit()
            } else {
                prefs.edit().putString(gaIdKey, gaId).apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("setGaId error: " + e.message)
        }
    }

    /**
     * Rewrites the whole stored list; an sku that is already present returns early without saving,
     * so this method never adds a duplicate.
     */
    fun addPurchase(sku: String) {
        val purchaseData = loadPurchaseData()
        val purchaseList = purchaseData.purchaseList
        val mutablePurchaseList: MutableList<String> =
            purchaseList.toMutableList()
        if (mutablePurchaseList.contains(sku)) {
            return
        }
        mutablePurchaseList.add(sku)
        val newPurchaseData = PurchaseData(mutablePurchaseList)
        savePurchaseData(newPurchaseData)
    }

    /**
     * Removes only the first matching entry and saves only when the sku was present, so removing
     * an unknown sku writes nothing.
     */
    fun removePurchase(sku: String) {
        val purchaseData = loadPurchaseData()
        val purchaseList = purchaseData.purchaseList
        val mutablePurchaseList: MutableList<String> =
            purchaseList.toMutableList()
        if (mutablePurchaseList.contains(sku)) {
            mutablePurchaseList.remove(sku)

            val newPurchaseData = PurchaseData(mutablePurchaseList)
            savePurchaseData(newPurchaseData)
        }
    }

    /**
     * A null list is ignored. Each product replaces any earlier entry with the same productId, and
     * the SkuDetail keeps the original ProductDetails alongside the extracted fields.
     */
    fun cacheSkuDetails(productDetailsList: List<ProductDetails>?) {
        if (productDetailsList == null) {
            return
        }
        for (productDetail in productDetailsList) {
            val productId = productDetail.productId
            val productType = productDetail.productType
            // The price text, amount in micros and currency code come from SkuPriceHelper rather
            // than straight from productDetail.
            val price = SkuPriceHelper.formattedPrice(productDetail)
            val priceAmountMicros = SkuPriceHelper.priceAmountMicros(productDetail)
            val priceCurrencyCode = SkuPriceHelper.priceCurrencyCode(productDetail)
            val title = productDetail.title
            val description = productDetail.description
            val skuDetail = SkuDetail(
                productId,
                productType,
                price,
                priceAmountMicros,
                priceCurrencyCode,
                title,
                description,
                productDetail
            )
            skuDetailMap.put(productDetail.productId, skuDetail)
        }
    }
}
