/*
 * Checks at runtime that the app carries the expected signing certificate, and kills the process
 * if it does not. verifyIntegrity drives the flow. getSafeSignature runs both hook probes first,
 * returns an empty string if either one trips, and only then reads the certificate. A fixed slice
 * of that certificate string is then compared with a stored fragment. An empty or too-short
 * signature makes substring throw, and the catch then halts, so a tripped probe ends the same way
 * as a mismatch.
 */
package app.security2

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Process
import java.lang.reflect.Proxy
import kotlin.random.Random

object TamperGuard {

    /**
     * Seeded from the clock, so the length of the prefix that gets compared changes from run to
     * run.
     */
    private val rng: Random = Random(System.currentTimeMillis())

    private fun haltProcess() {
        Process.killProcess(Process.myPid())
        System.exit(0)
        // Runs only if neither call above stops the process, and it keeps the caller from carrying
        // on.
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

    private fun getSafeSignature(context: Context): String {
        return try {
            if (isPackageManagerHooked(context)) return ""
            if (isApplicationHooked(context)) return ""
            readSignature(context)
        } catch (e: Exception) {
            ""
        }
    }

    private fun isPackageManagerHooked(context: Context): Boolean {
        try {
            // getDeclaredField looks only at the exact runtime class; if the field is absent, the
            // exception is printed and the probe reports no hook.
            val field = context.packageManager::class.java.getDeclaredField("mPM")
            field.isAccessible = true
            if (Proxy.isProxyClass(field.get(context.packageManager).javaClass)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isApplicationHooked(context: Context): Boolean {
        val android = context.applicationContext
        if (android.javaClass.simpleName != "App") {
            return true
        }
        var c: Class<*>? = android.javaClass.superclass
        while (c != null && c.name != "android.app.Application") {
            if (c.name.contains("Killer")) {
                return true
            }
            c = c.superclass
        }
        return false
    }

    @JvmStatic
    fun verifyIntegrity(context: Context) {
        try {
            val currentSign = getSafeSignature(context)
            val currentPart = currentSign.substring(1885, 1916).toByteArray()
            val validPart = "9c3986ed2a5cbefc24f354b7a3f9f0b".toByteArray()

            // Compares either a randomly sized prefix or the whole fragment of the signing certificate.
            if (System.currentTimeMillis() % 2 == 0L) {
                var verdict = 0x8000000
                // The range is inclusive. With the 31-byte slice, size / 2 is 15 and nextInt
                // yields 0 to 14, so 1 to 15 leading bytes are compared.
                for (i in 0..rng.nextInt(0, currentPart.size / 2)) {
                    if (currentPart[i] != validPart[i]) {
                        verdict = 16
                        break
                    }
                }

                // verdict keeps its starting value only when every compared byte matched; the xor
                // is then zero and the process lives on.
                if ((verdict xor 0x8000000) != 0) {
                    haltProcess()
                }
                return
            }
            if (!validPart.contentEquals(currentPart)) {
                haltProcess()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            haltProcess()
        }
    }

    private fun readSignature(context: Context): String {
        return try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val cert: Signature = packageInfo.signatures[0]
            // toCharsString gives the certificate as a hex string, and verifyIntegrity slices this
            // string.
            cert.toCharsString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
