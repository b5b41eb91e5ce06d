/*
 * Binder interface for the grouping protocol service. asInterface turns an IBinder into an
 * IGroupingApiService. It returns the in-process implementation when the binder already holds one,
 * and otherwise wraps the binder in a Proxy2 bound to the same descriptor string.
 */
package grouping;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.play_grouping.zza;
import com.google.android.gms.internal.play_grouping.zzb;

public interface IGroupingApiService extends IInterface {

    abstract class Stub extends zzb implements IGroupingApiService {

        public static IGroupingApiService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object under this descriptor means caller and service share a process, so no
            // proxy is built.
            IInterface iface = binder.queryLocalInterface("com.google.android.play.core.grouping.protocol.IGroupingApiService");
            if (iface instanceof IGroupingApiService) {
                return (IGroupingApiService) iface;
            } else {
                return new Proxy2(binder);
            }
        }

        protected Stub() {
            super(null);
        }

        public static class Proxy2 extends zza implements IGroupingApiService {

            Proxy2(IBinder binder) {
                super(binder, "com.google.android.play.core.grouping.protocol.IGroupingApiService");
            }
        }

    }
}
