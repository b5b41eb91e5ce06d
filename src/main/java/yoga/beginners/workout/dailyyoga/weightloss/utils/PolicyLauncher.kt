/*
 * Opens PolicyActivity with a URL made of baseUrl plus a lang query taken from the device locale,
 * together with the caller's title, location value, email and a boolean flag. After starting the
 * activity it reports through ErrorReporter, and openPolicy, the only public entry, always passes
 * false for the flag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.common.StringDecoder
import app.ezhealth.common.core.activity.PolicyActivity
import app.music2.ErrorReporter
import java.util.Locale

object PolicyLauncher {
    private var baseUrl = StringDecoder.decode("", "")

    private fun getPolicyIntent(context: Context?): Intent? {
        return Intent(context, PolicyActivity::class.java)
    }

    private fun startPolicy(context: Context, title: String?, locationParam: Int, policyEmail: String?, handler: Boolean) {
        val intent = this.getPolicyIntent(context)
        intent?.putExtra(StringDecoder.decode("", ""), this.baseUrl + this.getLocaleQuery(context))
        intent?.putExtra(StringDecoder.decode("", ""), locationParam)
        intent?.putExtra(StringDecoder.decode("", ""), policyEmail)
        intent?.putExtra(StringDecoder.decode("", ""), title)
        intent?.putExtra(StringDecoder.decode("", ""), handler)
        context.startActivity(intent)
        ErrorReporter.getInstance().report(context, StringDecoder.decode("", ""))
    }

    fun openPolicy(context: Context, title: String, locationParam: Int, policyEmail: String) {
        startPolicy(context, title, locationParam, policyEmail, false)
    }

    /**
     * Returns an empty string when the locale or its language is missing, and otherwise ?lang=
     * plus the language with _country added when a country is present: language en with country US
     * gives ?lang=en_US, and fr with no country gives ?lang=fr.
     */
    private fun getLocaleQuery(context: Context): String? {
        var lang = ""
        var cc = ""
        val locale: Locale? = context.getResources().getConfiguration().locale
        if (locale == null || TextUtils.isEmpty(locale.language.also { lang = it })) {
            return ""
        } else {
            if (!TextUtils.isEmpty(locale.country.also { cc = it })) lang += "_$cc"
        }
        return "?lang=" + lang
    }
}
