package app.billing

import analytics.AppContextHolder
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * The free trials bought and not yet reported as paid subscriptions: a JSON array of records
 * (order, currency, product, price, the time the trial turns paid), kept in the app's preferences.
 */
object MetaTrailStore {

    private const val PREFS = "meta_trail"
    private const val KEY_RECORD = "record"
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    private fun prefs() = AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun loadRecord(): String = prefs().getString(KEY_RECORD, "") ?: ""

    @JvmStatic
    fun saveRecord(record: String) {
        prefs().edit().putString(KEY_RECORD, record).apply()
    }

    /** Records the trial of [orderId], bought at [purchaseTime], that turns paid after [trialDays] days. */
    @JvmStatic
    fun addTrail(orderId: String?, currency: String?, productId: String?, value: Double, purchaseTime: Long, trialDays: Int) {
        val record = loadRecord()
        val array = if (record.isEmpty()) JSONArray() else JSONArray(record)
        array.put(
            JSONObject()
                .put("orderId", orderId)
                .put("currency", currency)
                .put("type", productId)
                .put("value", value)
                .put("startTime", purchaseTime + trialDays * DAY_MILLIS)
        )
        saveRecord(array.toString())
    }
}
