package attribution

/**
 * Classifies an install referrer string into a numeric source code.
 * Returns 99 when the referrer matches no known source.
 */
fun String.classifySource(): Int = when {
    startsWith("gclid") -> 1
    startsWith("applovin") -> 4
    startsWith("moloco") -> 6
    // Prefix rules win first, so a gclid referrer that also carries data and nonce still gives 1.
    isMetaReferrer(this) -> 3
    // Organic tags lose to earlier branches, so a Meta referrer stays 3.
    contains("utm_medium=organic") -> 0
    contains("utm_medium=(not%20set)") -> 0
    else -> 99
}

/** True when the referrer points at Facebook or Instagram, or carries both "data" and "nonce". */
fun isMetaReferrer(s: String?): Boolean =
    !s.isNullOrEmpty() && (
        s.contains("apps.facebook.com") ||
        s.contains("apps.instagram.com") ||
        (s.contains("data") && s.contains("nonce"))
    )
