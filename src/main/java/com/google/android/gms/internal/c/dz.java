/*
 * Keeps a static map from verification ID to an eb_2 entry, which holds a verifier and the time it
 * was stored. Registering stores a fresh entry and returns an ec_2 that wraps the caller's
 * callbacks with that ID. Resuming checks the entry's age: under 120000 it reruns the verifier and
 * returns true; otherwise it returns false. Entries are dropped one at a time through access$700
 * or all at once through zza().
 */
package com.google.android.gms.internal.c;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.google.firebase.auth.I_2;

import java.util.Map;
import java.util.concurrent.Executor;

public final class dz {
    /**
     * Shared by every caller in the process; access$700 and zza() are the only removal paths.
     */
    static final Map<String, eb_2> zza = new ArrayMap<>();

    public static I_2 zza(String verificationId, I_2 callbacks, df verifier) {
        zza(verificationId, verifier);
        return new ec_2(callbacks, verificationId);
    }

    static void access$700(String verificationId) {
        zza.remove(verificationId);
    }

    public static void zza() {
        zza.clear();
    }

    private static void zza(String verificationId, df verifier) {
        // Stores the time value from Z3.i_2.d().a(); a put under an existing ID replaces the
        // earlier entry.
        zza.put(verificationId, new eb_2(verifier, Z3.i_2.d().a()));
    }

    public static boolean zza(String verificationId, I_2 callbacks, Activity activity, Executor executor) {
        // For example, an entry stored at 1000 and checked at 100000 is 99000 old, so it resumes;
        // checked at 130000, it is 129000 old and fails.
        if (zza.containsKey(verificationId)) {
            eb_2 cached = zza.get(verificationId);
            // Entries younger than two minutes can still be resumed
            if (Z3.i_2.d().a() - cached.zzb < 120000) {
                df verifier = cached.zza;
                // A stored null verifier still returns true, so a recheck within the window after
                // a reset reports success without running anything.
                if (verifier != null) {
                    verifier.zza(callbacks, activity, executor, verificationId);
                }
                return true;
            }
            // Both false paths overwrite the ID with a null verifier and a new time, so the next
            // check inside the window returns true.
            zza(verificationId, null);
            return false;
        }
        zza(verificationId, null);
        return false;
    }
}
