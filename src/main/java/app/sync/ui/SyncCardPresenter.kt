/*
 * Drives the sign-in and sync card: bind stores the inflated card view, looks up its child views,
 * wires click listeners and fills the card through refreshUi. refreshUi rebuilds mState from the
 * login helpers and switches between the logged-in layout (name, avatar, spinner, status text) and
 * the logged-out layout. Clicks on the login, logout, settings and avatar areas open a LoginDialog
 * whose events refresh the card and are forwarded to the LoginStateListener; the retry area goes
 * straight to the SyncDataViewHandler. The view fields stay null until bind runs, and refreshUi
 * dereferences them with !!, so bind must come first.
 */
package app.sync.ui

import account.ui.DeleteAccountDialog.DeleteAccountCallback
import account.ui.DimenRes
import account.ui.ImageRes
import account.ui.LoginDialog
import account.ui.StringRes
import account.ui.ViewIds
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.lg.sync.SyncStatus
import androidx.core.widget.TextViewCompat
import app.login.LoginPreferences
import app.login.getAuthInstance
import app.login.getLastSyncKey
import app.login.getSyncStatus
import app.login.getUserDisplayName
import app.login.isSignedIn
import app.sync.ui.SyncCardView.LoginStateListener
import com.bumptech.glide.Glide
import com.drojian.workout.loginui.CircleImageView
import com.google.firebase.auth.FirebaseUser
import utils.DensityUtils
import display.FontScaleUtils
import locale.LocaleHelper
import logging.Logger
import datetime.TimeFormatter
import app.listener.ViewClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class SyncCardPresenter(private val mActivity: Activity) {
    /**
     * Shared by the login, logout, settings and avatar views, so each of them opens the same
     * dialog.
     */
    private val clickListener: ViewClickListener = object : ViewClickListener() {
        override fun onViewClick(v: View?) {
            showDialog()
        }
    }
    /**
     * Snapshot of the name, photo key and sync status last shown; replaced wholesale on each
     * refreshUi and compared by isStateUpToDate.
     */
    private var mState: SyncState = SyncState()

    private var mLoginLayout: RelativeLayout? = null
    private var mLogoutLayout: LinearLayout? = null
    private var mLoggedInLayout: RelativeLayout? = null
    private var mLoggedOutLayout: RelativeLayout? = null

    private var mAvatarView: CircleImageView? = null
    private var mNameView: TextView? = null
    private var mBadgeView: ImageView? = null
    private var mSpinnerView: ImageView? = null
    private var mTimeView: TextView? = null
    private var mRetryLayout: LinearLayout? = null

    private var mSettingsLayout: LinearLayout? = null

    private var mAnimator:ObjectAnimator? = null
    private var mLoginDialog: LoginDialog? = null
    private var mSyncDataViewHandler: SyncDataViewHandler? = null
    private var mSyncDataListener: DeleteAccountCallback? = null
    private var mView: View? = null
    private var mLoginStateListener: LoginStateListener? = null
    /**
     * Last status passed to updateStatusText; refreshTime reads it so it can redraw the time
     * without a full refresh.
     */
    private var mStatus: SyncStatus? = null

    /**
     * Must run before any other call; it returns this so the caller can keep the bound presenter
     * in one expression. findViews already calls refreshUi, so the card is filled once bind
     * returns.
     */
    fun bind(
        view: View, loginStateInf: LoginStateListener,
        syncDataViewHandlerInf: SyncDataViewHandler
    ): SyncCardPresenter {
        mView = view
        mLoginStateListener = loginStateInf
        mSyncDataViewHandler = syncDataViewHandlerInf
        findViews()
        setClickListeners()
        setLoginClickable(mState.syncStatus)
        setAvatarClickable(mState.syncStatus)
        return this
    }

    /**
     * Closes the delete dialog before the login dialog; both calls do nothing when no dialog has
     * been shown yet.
     */
    fun dismissDialog(){
        mLoginDialog?.dismissDeleteDialog()
        mLoginDialog?.dismiss()
    }

    /**
     * Only dialogs opened after this call get the callback, because showDialog hands it over when
     * it builds each LoginDialog.
     */
    fun setSyncDataListener(listener: DeleteAccountCallback) {
        mSyncDataListener = listener
    }

    /**
     * Rewrites only the last-synced text, and only when the last status seen was 2; formatTime is
     * relative to now, so a time shown as a clock time today becomes the yesterday label after
     * midnight.
     */
    fun refreshTime() {
        val status = mStatus
        if (status?.status == 2) {
            mTimeView?.text =
                mActivity.getString(StringRes.lastSynced, formatTime(mActivity, status.time))
        }
    }

    /**
     * Reads fresh state first, so both branches and the clickability below act on the current
     * sign-in and sync status rather than on the previous snapshot.
     */
    fun refreshUi() {
        mState = createDefaultState()
        if (isSignedIn()) {
            showLoggedInLayout()
            setNameText(mState.displayName)
            updateUserInfo(mState)
            // startSpinner only creates the animator; updateStatusText below decides whether it
            // runs.
            startSpinner(mSpinnerView!!)
            updateStatusText(mTimeView, mState.syncStatus)
        } else {
            showLoggedOutLayout()
            loadPlaceholderAvatar()
        }
        setLoginClickable(mState.syncStatus)
        setAvatarClickable(mState.syncStatus)
    }

    /**
     * Used when the dialog closes: skips the rebuild unless the display name or the photo key
     * changed since the last refresh, so a sync status change alone does not redraw here.
     */
    private fun refreshIfChanged() {
        if (isStateUpToDate()) {
            return
        } else {
            refreshUi()
        }
    }

    /**
     * Picks the coarsest label that still identifies the day, checked from newest to oldest: today
     * gives a clock time such as 14:05 or 2:05PM, yesterday the yesterday string, earlier this
     * week the weekday, earlier this year the MM.dd form, and anything older yy.MM.dd. A time in
     * the future also lands in the first branch.
     */
    private fun formatTime(context: Context, time: Long): String {
        val realTime = System.currentTimeMillis()
        val locale: Locale = LocaleHelper.getLocaleInfo(context).locale
        if (time >= TimeFormatter.startOfToday(realTime)) {
            //show time
            val hourFormat =
                if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mma"
            val format = SimpleDateFormat(hourFormat, locale)
            return format.format(Date(time))
        } else if (time >= TimeFormatter.startOfYesterday(realTime)) {
            //show yesterday
            return context.getString(StringRes.yesterday)
        } else if (time >= TimeFormatter.startOfWeek(realTime)) {
            //show weekday
            return SimpleDateFormat("E", locale).format(Date(time))
        } else if (time >= TimeFormatter.startOfYear(realTime)) {
            //show month date
            return SimpleDateFormat("MM.dd", locale).format(Date(time))
        } else {
            return SimpleDateFormat("yy.MM.dd", locale).format(Date(time))
        }
    }

    /**
     * placeholderRes is always the placeholder avatar; the other three fields come from the login
     * helpers at call time.
     */
    private fun createDefaultState(): SyncState {
        val state = SyncState()
        state.photoUrl = getLastSyncKey()
        state.placeholderRes = ImageRes.placeholderAvatar
        state.displayName = getUserDisplayName()
        state.syncStatus = getSyncStatus()
        return state
    }

    /**
     * Returns an empty string when there is no user or the user has no photo URL. If a provider
     * entry with id google.com exists, its photo replaces the account photo, and the result
     * becomes an empty string when that entry has none. Every s96-c in the result is replaced by
     * s300-c.
     */
    private fun getAvatarUrl(user: FirebaseUser?): String {
        var photoUrl = ""
        if (user?.photoUrl != null) {
            var url: String? = user.photoUrl.toString()
            for (profile in user.providerData) {
                // Id of the provider (ex: google.com)
                val providerId: String = profile.providerId
                if (providerId == "google.com") {
                    val photo: Uri? = profile.photoUrl
                    url = photo?.toString() ?: photoUrl
                    break
                }
            }
            url = url?.replace("s96-c", "s300-c")
            photoUrl = url ?: ""
        }
        return photoUrl
    }


    /**
     * Requires mView, which bind sets.
     */
    private fun findViews() {
        val view = mView!!
        mLogoutLayout = view.findViewById(ViewIds.logout)
        mLoggedInLayout = view.findViewById(ViewIds.loggedIn)
        mLoggedOutLayout = view.findViewById(ViewIds.loggedOut)
        mAvatarView = view.findViewById(ViewIds.avatar)
        mNameView = view.findViewById(ViewIds.name)
        mBadgeView = view.findViewById(ViewIds.badge)
        mSpinnerView = view.findViewById(ViewIds.spinner)
        mTimeView = view.findViewById(ViewIds.time)
        mRetryLayout = view.findViewById(ViewIds.retry)
        mLoginLayout = view.findViewById(ViewIds.login)
        mSettingsLayout = view.findViewById(ViewIds.settings)

        // Russian and French get a fixed text size and up to two lines
        val language = LocaleHelper.getLocaleInfo(mActivity).language
        if ("ru" == language || "fr" == language) {
            val textView = view.findViewById<AppCompatTextView>(ViewIds.statusText)
            // Auto-size must be switched off first, because TextView ignores setTextSize while
            // auto-sizing is on.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
            )
            // getDimensionPixelSize already returns pixels, hence the PX unit.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources()
                    .getDimensionPixelSize(DimenRes.localizedTextSize)
                    .toFloat()
            )
            textView.maxLines = 2
        }

        // Views are resolved at this point, so the first fill of the card runs here.
        refreshUi()
    }

    /**
     * Sync status is not compared, so only a name or photo change counts as stale.
     */
    private fun isStateUpToDate(): Boolean {
        return android.text.TextUtils.equals(mState.displayName, getUserDisplayName()) &&
                android.text.TextUtils.equals(mState.photoUrl, getLastSyncKey())
    }

    /**
     * The placeholder serves as both the image and its own placeholder, cropped to a circle.
     */
    private fun loadPlaceholderAvatar() {
        val resId = ImageRes.placeholderAvatar
        val builder = Glide.with(mActivity).load(resId).placeholder(resId).circleCrop().dontAnimate()
        builder.into(mAvatarView!!)
    }

    /**
     * Two steps: first it may store a newer photo URL, then it loads the avatar from
     * getLastSyncKey.
     */
    private fun updateUserInfo(state: SyncState) {
        val auth = getAuthInstance()
        val user =  auth?.currentUser
        val photoUrl = getAvatarUrl(user)
        // True when a user exists and either no photo key is stored yet, or the derived URL is
        // non-empty and differs from it. Example: an empty stored key and a signed-in user give
        // true even when the derived URL is empty.
        if ((state.photoUrl.isNullOrEmpty() || photoUrl?.isNotEmpty()==true && !android.text.TextUtils.equals(
                state.photoUrl,
                photoUrl
            )) && user != null
        ) {
            val name = mNameView?.text ?: ""
            // Store the new photo URL only while the shown name still matches the account
            if (android.text.TextUtils.equals(
                    name,
                    user.displayName
                )
            ) {
                LoginPreferences.setUserPhotoUrl(photoUrl)
            }
        }
        // Glide refuses to start a load for a destroyed activity, so the load is skipped once the
        // activity is going away.
        if (!mActivity.isDestroyed && !mActivity.isFinishing) {
            val resId: Int = state.placeholderRes
            val builder= Glide.with(mActivity)
                .load(getLastSyncKey())
                .placeholder(resId)
                .circleCrop().dontAnimate()
            builder.into(mAvatarView!!)
        }
    }

    /**
     * Avatar clicks are allowed for every status except 0, the opposite of setLoginClickable, so
     * only one of the two areas reacts in each state.
     */
    private fun setAvatarClickable(status: SyncStatus) {
        mAvatarView?.setClickable(status.status != 0)
    }

    /**
     * Builds the rotation animator once and keeps it in mAnimator; later calls, even with another
     * view, reuse the first one. It does not start the animation.
     */
    private fun startSpinner(spinner: ImageView?) {
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f)
            mAnimator?.interpolator = LinearInterpolator()
            mAnimator?.duration = 1000
            mAnimator?.repeatCount = ValueAnimator.INFINITE
            // The animation repeats forever, so it ends only through cancel, which fires
            // onAnimationEnd; the listener then finishes the turn from wherever the spinner
            // stopped.
            mAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    val rotation: Float = spinner?.rotation ?: 0f
                    if (rotation == 360f) return
                    // Finish the current turn so the spinner stops upright
                    val restAnimator = ObjectAnimator.ofFloat(spinner, "rotation", rotation, 360f)
                    // Keeps the one-turn-per-second speed: stopped at 90 degrees, the remaining
                    // 270 degrees take 1000 * 270 / 360 = 750 ms.
                    val duration = (1000 * ((360 - rotation) / 360f)).toLong()
                    Logger.d("rotation $rotation, $duration")
                    restAnimator.interpolator = LinearInterpolator()
                    restAnimator.duration = duration
                    restAnimator.start()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    private fun setNameText(currentUserName: String?) {
        mNameView?.text = currentUserName
    }

    /**
     * Login is clickable only for status 0.
     */
    private fun setLoginClickable(status: SyncStatus) {
        mLoginLayout?.isClickable = status.status == 0
    }

    private fun setClickListeners() {
        mLoginLayout?.setOnClickListener(clickListener)
        mLogoutLayout?.setOnClickListener(clickListener)
        mRetryLayout?.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(v: View?) {
                mSyncDataViewHandler?.onClick()
            }
        })
        mSettingsLayout?.setOnClickListener(clickListener)
        mAvatarView?.setOnClickListener(clickListener)
    }

    /**
     * Maps status 0 to the not-synced text, 1 to syncing with the spinner running, 2 to the
     * last-synced time, 3 to the failed text and any other value to an empty string; statuses 0, 2
     * and 3 stop the spinner. It also saves the status for refreshTime.
     */
    private fun updateStatusText(timeView: TextView?, status: SyncStatus) {
        val sb : String
        mStatus = status
        when (status.status) {
            0 -> {
                sb = mActivity.getString(StringRes.notSynced)
                mAnimator?.cancel()
            }

            1 -> {
                // Cancelling first makes start begin a fresh cycle even when the spinner is
                // already turning.
                mAnimator?.cancel()
                sb = mActivity.getString(StringRes.syncing)
                mAnimator?.start()
            }

            2 -> {
                sb = mActivity.getString(StringRes.lastSynced, formatTime(mActivity, status.time))
                mAnimator?.cancel()
            }

            3 -> {
                sb = mActivity.getString(StringRes.syncFailed)
                mAnimator?.cancel()
            }

            else -> {
                sb = ""
            }
        }
        // The text size changes only under a large font scale, with one size for the last-synced
        // time and another for the other status texts.
        if (timeView != null && timeView.context != null && FontScaleUtils.isLargeFontScale(timeView.context)) {
            if (status.status == 2) {
                timeView.textSize = DensityUtils.getDimension(
                    mView?.context,  DimenRes.syncTimeTextSize
                )
            } else {
                timeView.textSize = DensityUtils.getDimension(
                    mView?.context, DimenRes.syncStatusTextSize
                )
            }
        }
        timeView?.text = sb
    }

    /**
     * Both layouts must have been found before this runs, or the !! throws.
     */
    private fun showLoggedInLayout() {
        mLoggedOutLayout!!.visibility = View.GONE
        mLoggedInLayout!!.visibility = View.VISIBLE
    }

    private fun showLoggedOutLayout() {
        mLoggedOutLayout!!.visibility = View.VISIBLE
        mLoggedInLayout!!.visibility = View.GONE
    }

    /**
     * Each call builds a new dialog, replacing the reference kept for dismissDialog.
     */
    private fun showDialog() {
        mLoginDialog =
            LoginDialog(mActivity, object : SyncDialogListener {

                // The card refreshes before the listener hears of the sign-in, so listeners see
                // the updated card.
                override fun onSignedIn() {
                    refreshUi()
                    mLoginStateListener?.onSignedIn()
                }

                override fun onSignedOut() {
                    mLoginStateListener?.onSignedOut()
                }

                override fun onSyncRetry() {
                    mLoginStateListener?.onSyncRetry()
                }

                // Unlike sign-in, dismissal redraws only when the name or photo key changed.
                override fun onDismissed() {
                    refreshIfChanged()
                    mLoginStateListener?.onDismissed()
                }

            }).apply {
                setDeleteCallback(mSyncDataListener)
            }
        mLoginDialog?.show()
    }

    interface SyncDataViewHandler {
        fun onClick()
    }

    interface SyncDialogListener {
        fun onSignedIn()
        fun onSignedOut()
        fun onSyncRetry()
        fun onDismissed()
    }
}
