package strings

import yoga.beginners.workout.dailyyoga.weightloss.R

/** String resources that name the billing preference keys. */
object PrefKeys {
    @JvmField val AD_ID = R.string.pref_key_ad_id
    @JvmField val GA_ID = R.string.pref_key_ga_id
    @JvmField val PURCHASE_LIST = R.string.pref_key_purchase_list
}
