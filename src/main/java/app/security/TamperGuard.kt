/*
 * Checks at runtime that the app carries its own signing certificate and an unaltered Application
 * class, and kills the process otherwise. verifyIntegrity gets the signature through
 * getSafeSignature. That call yields an empty string when the package manager is a dynamic proxy
 * or the Application class fails its checks. An empty or short string makes substring throw, and
 * the catch then halts. The comparison is either a full byte match or, on even milliseconds, a
 * random-length prefix.
 */
package app.security

import android.content.Context
import android.content.pm.PackageManager
import java.lang.reflect.Proxy
import java.util.Arrays
import kotlin.random.Random
import kotlin.system.exitProcess

object TamperGuard {
    private val timeSeed = Random(System.currentTimeMillis())

    @JvmStatic
    fun verifyIntegrity(context: Context) { // 统一验证逻辑
        try {
            val sig = getSafeSignature(context)
            // Takes a 31-character slice, the same length as the expected value.
            val segment = sig.substring(2429, 2460)
            val localSig = segment.toByteArray()
            val expectedSig = "98c3d4bd45fb2f3d942eb9bc0d2f498".toByteArray()

            // On even milliseconds only indices 0..checkUntil are compared. With 31 bytes,
            // halfLength is 15 and checkUntil falls in 0..14, so 1 to 15 leading bytes are
            // checked.
            if (System.currentTimeMillis() % 2 == 0L) {
                val halfLength = localSig.size / 2
                // 随机只比较前半段中的一部分
                val checkUntil = timeSeed.nextInt(0, halfLength)
                for (i in 0..checkUntil) {
                    if (localSig[i] != expectedSig[i]) {
                        haltProcess()
                    }
                }
            } else if (!Arrays.equals(expectedSig, localSig)) {
                haltProcess()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            haltProcess()
        }
    }

    private fun getSafeSignature(context: Context): String {
        return try {
            // Either check failing yields "", which verifyIntegrity turns into a halt via its
            // substring exception.
            if (isProxiedPackageManager(context)) return ""
            if (isModifiedApplication(context)) return ""
            readSignature(context)
        } catch (e: Exception) {
            ""
        }
    }

    private fun isProxiedPackageManager(context: Context): Boolean {
        return try {
            // Reads the package manager's private mPM field by reflection. Any reflection failure
            // counts as not proxied.
            val pmField = context.packageManager.javaClass.getDeclaredField("mPM")
            pmField.isAccessible = true
            val pmInstance = pmField.get(context.packageManager)
            Proxy.isProxyClass(pmInstance.javaClass)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun isModifiedApplication(context: Context): Boolean {
        val appContext = context.applicationContext
        // The Application class must be named App, and no ancestor below android.app.Application
        // may have "Killer" in its name.
        if (appContext.javaClass.simpleName != "App") return true

        var currentClass: Class<*>? = appContext.javaClass.superclass
        while (currentClass != null && currentClass.name != "android.app.Application") {
            if (currentClass.name.contains("Killer")) return true
            currentClass = currentClass.superclass
        }
        return false
    }

    private fun readSignature(context: Context): String {
        return try {
            val pkgInfo = context.packageManager.getPackageInfo(
                context.packageName,
                android.content.pm.PackageManager.GET_SIGNATURES
            )
            // Uses the first signer's certificate in character form; an unknown package gives "".
            pkgInfo.signatures[0].toCharsString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Kills the process and also calls exitProcess. The Nothing return type lets callers treat it
     * as never returning.
     */
    private fun haltProcess(): Nothing {
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }
}
