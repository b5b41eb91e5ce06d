// Stand-in for the UMP consent SDK's debug settings (com.google.android.ump, not served here): nothing to set.
package com.google.android.ump;

public class ConsentDebugSettings {
}
