/*
 * Holds the SKU id lists that IapManager queries and checks purchases against. addSkus appends to
 * subsSkus only, skips duplicates, and returns itself for chaining.
 */
package app.iap

/**
 * SKU registry.
 */
object SkuRegistry {
    
    /**
     * One-time purchase products.
     */
    val inappSkus = mutableListOf<String>()
    
    /**
     * Subscription products.
     */
    val subsSkus = mutableListOf<String>()
    
    fun addSkus(vararg skus: String): SkuRegistry {
        for (sku in skus) {
            if (sku !in subsSkus) {
                subsSkus.add(sku)
            }
        }
        return this
    }
}
