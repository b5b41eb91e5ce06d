package com.android.billing.data

/**
 * The skus the user has bought, as BillingStorage keeps them. The empty default is an ArrayList,
 * like every list BillingStorage builds.
 */
class PurchaseData(val purchaseList: List<String> = ArrayList())
