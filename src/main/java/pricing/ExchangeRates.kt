package pricing

/** Billing prices come in micros: a million micros make one unit of the currency. */
object ExchangeRates {
    const val priceDivisor: Long = 1_000_000L
}
