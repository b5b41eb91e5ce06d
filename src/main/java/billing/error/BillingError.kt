package billing.error

/** A purchase that could not be made: 1 no network, 2 product not loaded, 3 store not connected, 4 flow not started. */
class BillingError(val code: Int, val message: String?) {
    override fun toString(): String = "BillingError($code, $message)"
}
