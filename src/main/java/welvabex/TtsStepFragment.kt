package welvabex

import com.google.android.ui.WelvaBexActivity

abstract class TtsStepFragment : LayoutFragment() {

    // Host activity while attached, or null when detached or of another type.
    fun getTtsActivity(): WelvaBexActivity? {
        if (!isAdded || activity == null) return null
        // as? yields null instead of throwing for another host type.
        return activity as? WelvaBexActivity
    }
}
