/*
 * Shows one medal, passed in through the launch intent, on a full-screen page where the user can
 * save the rendered medal card to the gallery or share it as an image. The base activity's hooks
 * call initViews to read the medal and find the views, then initData to attach the listeners, fill
 * in the medal, and post layout work that runs after measurement. Saving and sharing both draw
 * medalLayout into a bitmap. Saving may first go through a permission request or another screen,
 * and the result comes back through onRequestPermissionsResult or onResume. Sharing writes a PNG
 * on a background thread and passes the file path back to the main-thread handler.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.base2.BaseActivity
import app.calendar.Medal
import click.ClickListener
import app.common.StringDecoder
import screen.ScreenHelper
import window.WindowHelper
import app.music2.ErrorReporter
import spacing.ChartPoint
import analytics.AppContextHolder
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlin.math.abs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ImageShareHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.SYSTEM_AND_IME_TYPES
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlock
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

class ShareMedalActivity : BaseActivity() {
    /**
     * Set to false when the intent carries no medal; initData then returns early, so no lateinit
     * field is read after finish.
     */
    private var hasMedal: Boolean = true
    /**
     * True from the moment openPermissionPage leaves this screen until the next onResume, which
     * clears it and then either retries the save or shows the failure toast.
     */
    private var waitingForPermission = false
    private val savedStateKey = StringDecoder.decode("", "")

    private lateinit var medal: Medal

    private lateinit var closeIcon: ImageView
    private lateinit var medalBg: ShadowConstraintLayout
    private lateinit var medalShadow: ShadowConstraintLayout
    private lateinit var medalIcon: ImageView
    private lateinit var medalTitle: TextView
    private lateinit var medalDate: TextView
    private lateinit var saveButton: ConstraintLayout
    private lateinit var shareButton: ConstraintLayout
    private lateinit var medalLayout: ConstraintLayout
    private lateinit var roundFlash: ImageView
    private lateinit var rectFlash: ImageView

    /**
     * Used both for the runtime permission request and for startActivityForResult;
     * onRequestPermissionsResult reacts only to this code.
     */
    private val permissionRequestCode = 100
    /**
     * Runs on the main looper, so the share call happens on the UI thread. SaveBitmapThread sends
     * what=0 with the PNG's absolute path in obj; no other what value is matched by the when.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    ImageShareHelper.shareImageFile(this@ShareMedalActivity, msg.obj as String, "", "", "")
                }
            }
        }
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_share_medal
    }

    override fun getThemeStyle(): Int {
        return NAVIGATION_TYPE
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun initViews() {
        // When the extra is missing, the run block finishes the activity and returns from
        // initViews before any findViewById, so every view field stays uninitialized.
        medal = intent.getParcelableExtra<Medal>(StringDecoder.decode("", ""))?: run {
            hasMedal = false
            finish()
            return
        }

        closeIcon = findViewById(R.id.close_iv)
        medalIcon = findViewById(R.id.medal_iv)
        medalTitle = findViewById(R.id.medal_title_tv)
        medalBg = findViewById(R.id.medal_bg_scl)
        medalShadow = findViewById(R.id.medal_shadow_scl)
        medalDate = findViewById(R.id.medal_date_tv)
        saveButton = findViewById(R.id.save_cl)
        shareButton = findViewById(R.id.share_cl)
        medalLayout = findViewById(R.id.medal_cl)

        roundFlash = findViewById(R.id.round_flash_iv)
        rectFlash = findViewById(R.id.rect_flash_iv)
    }

    override fun initData() {
        if (!hasMedal) {
            return
        }
        WindowHelper.apply(this)
        ScreenHelper.apply(this)
        bindClickListeners()
        bindMedal()
        // bindMedal and postLayoutAdjust both defer their size-dependent work with post, so it
        // runs once the views have real widths and heights.
        postLayoutAdjust()
    }

    override fun initListeners() {
        // The close icon's top margin is the inset top plus 8dp; for example, a 24px inset at 3x
        // density gives 24 + 24 = 48px.
        closeIcon.applyPaddingWithBlock(SYSTEM_AND_IME_TYPES) { v, insets ->
            val params = v.layoutParams as? ConstraintLayout.LayoutParams
            params?.topMargin = (insets.top + ScreenUtils.dp2px(this, 8f))
            v.layoutParams = params
        }
    }

    private fun bindMedal() {
        medalIcon.setImageResource(medal.iconRes)
        medalTitle.text = TextFormatter.toTitleCase(medal.title)
        medalTitle.setTextColor(medal.titleColor)
        medalDate.text = medal.date
        medalBg.setFillColor(medal.fillColor)
        medalShadow.setShadowColor(medal.shadowColor)
        // Flash positions are fractions of medalIcon's size, so they can only be computed after
        // the icon has been laid out.
        postFlashPositions()
    }

    private fun postFlashPositions() {
        medalIcon.post {
            updateFlashViews()
        }
    }

    private fun updateFlashViews() {
        val roundPoint = medal.getRoundFlashPoint()
        val rectPoint = medal.getRectFlashPoint()
        // An x of -1 marks a flash the medal does not use, and that view is hidden. Otherwise the
        // view is shown and positioned in a second post, once its own size is known.
        if (roundPoint.x() == -1f) {
            roundFlash.visibility = View.GONE
        } else {
            roundFlash.visibility = View.VISIBLE
            roundFlash.post {
                setRoundFlashPosition(roundPoint)
            }
        }
        if (rectPoint.x() == -1f) {
            rectFlash.visibility = View.GONE
        } else {
            rectFlash.visibility = View.VISIBLE
            rectFlash.post {
                setRectFlashPosition(rectPoint)
            }
        }
    }

    /**
     * The point gives fractions of the icon's width and height, and the flash is centered on it by
     * subtracting half its own size. Example: a 200px icon with x 0.25 gives 50px, and a 40px
     * flash then gets marginStart 30px. The half-size uses integer division.
     */
    private fun setRoundFlashPosition(point: ChartPoint) {
        val iconWidth = medalIcon.getWidth()
        val x = point.x() * iconWidth
        val marginStart = x - roundFlash.getWidth() / 2

        val iconHeight = medalIcon.getHeight()
        val y = point.y() * iconHeight
        val marginTop = y - roundFlash.getHeight() / 2

        val params = roundFlash.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = marginStart.toInt()
        params.topMargin = marginTop.toInt()

        roundFlash.layoutParams = params
    }

    /**
     * Same centering calculation as setRoundFlashPosition, applied to the rectangular flash view.
     */
    private fun setRectFlashPosition(point: ChartPoint) {
        val iconWidth = medalIcon.getWidth()
        val x = point.x() * iconWidth
        val marginStart = x - rectFlash.getWidth() / 2

        val iconHeight = medalIcon.getHeight()
        val y = point.y() * iconHeight
        val marginTop = y - rectFlash.getHeight() / 2

        val params = rectFlash.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = marginStart.toInt()
        params.topMargin = marginTop.toInt()

        rectFlash.layoutParams = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring the flag means that a return from the other screen after recreation still
        // triggers the check in onResume.
        waitingForPermission = savedInstanceState?.getBoolean(savedStateKey) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(savedStateKey, waitingForPermission)
        super.onSaveInstanceState(outState)
    }

    private fun bindClickListeners() {
        closeIcon.setOnClickListener(::closeActivity)
        saveButton.setOnClickListener(object : ClickListener() {
            override fun onClick(v: View) {
                // ensureSavePermission returns false when it had to start a request; the save then
                // happens later from onRequestPermissionsResult or onResume.
                if (ensureSavePermission()) {
                    saveView(medalLayout, true)
                }
            }
        })
        shareButton.setOnClickListener(object : ClickListener() {
            override fun onClick(v: View) {
                // Sharing calls no permission check; the file goes into the directory from
                // ImageShareHelper.getImageCacheDir.
                saveView(medalLayout, false)
            }
        })
    }

    private fun postLayoutAdjust() {
        medalLayout.post(::adjustLayout)
    }

    private fun saveView(view: View?, isSave: Boolean) {
        if (view == null) {
            return
        }
        // The view is drawn into a bitmap of its measured size. If the measured size is zero,
        // createBitmap throws, and the catch block logs the error.
        try {
            // 创建bitmap
            val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.setBitmap(bitmap)
            view.draw(canvas)
            if (isSave) {
                ImageShareHelper.saveBitmapToGallery(bitmap, this)
            } else {
                // Saving to the gallery runs on the calling thread, while compressing and writing
                // the shared PNG is moved onto SaveBitmapThread.
                val thread = SaveBitmapThread(this, bitmap)
                thread.start()
            }
        } catch (e: Exception) {
            ErrorReporter.logger.logError(e)
            e.printStackTrace()
        }
    }

    /**
     * Measures the vertical gap between the bottom of medalLayout and the top of saveButton in
     * screen coordinates. It then either enlarges the buttons' bottom margins or scales the card
     * down.
     */
    private fun adjustLayout() {
        val space = IntArray(2)
        medalLayout.getLocationOnScreen(space)
        val medalBottom = space[1] + medalLayout.height
        saveButton.getLocationOnScreen(space)
        val saveTop = space[1]
        val spaceHeight = saveTop - medalBottom // 勋章布局和下边按钮的间距，要求至少有一个最小间距
        val minSpace = ScreenUtils.dp2px(
            AppContextHolder.context, 20f
        )
        if (spaceHeight > minSpace) { // 间距足够时，把分享和保存按钮的bottomMargin调大
            // Example: a 100px gap with a 60px minimum gives both buttons a bottom margin of (100
            // + 60) / 2 = 80px. A gap equal to the minimum falls to the else branch.
            val newSpace = (spaceHeight + minSpace) /2
            setBottomMargin(shareButton, newSpace.toFloat())
            setBottomMargin(saveButton, newSpace.toFloat())
        } else { // 直接缩小medalLayout了
            // Skips the scaling when the layout has no height yet, which also avoids dividing by
            // zero.
            if (medalLayout.height != 0) {
                // Example: height 1000, gap -40, minimum 60 gives a new height of 900 and a scale
                // of 0.9. A positive gap of 20 gives 1000 - 20 - 60 = 920.
                val newHeight = medalLayout.height - abs(spaceHeight) - minSpace
                val scale = newHeight.toFloat() / medalLayout.height
                // A pivot of 0 keeps the card's top edge fixed, so the scaling pulls only its
                // bottom edge up.
                medalLayout.pivotY = 0f
                medalLayout.scaleX = scale
                medalLayout.scaleY = scale
            }
        }
    }

    private fun setBottomMargin(view: View, margin: Float) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // The params are assigned back to the view so that the new margin triggers a fresh layout.
        params.bottomMargin = margin.toInt()
        view.layoutParams = params
    }

    private fun closeActivity(view: View) {
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            // An empty result array is handled as a denial and shows the save-failed toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户授予了权限，执行相关操作
                saveView(medalLayout, true)
            } else { // 用户拒绝了权限
                Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT
                ).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun ensureSavePermission(): Boolean {
        // From Q upward this returns true with no check. Below Q it returns false whenever the
        // permission is missing, after starting either a runtime request or the other screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 10(Q)及以上无需申请此权限
            if (!hasSavePermission()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, StringDecoder.decode("", ""))) { // 用户之前拒绝过权限请求时返回true
                    ActivityCompat.requestPermissions(
                        this, arrayOf(StringDecoder.decode("", "")), permissionRequestCode
                    )
                } else {
                    openPermissionPage()
                }
                return false
            }
        }
        return true
    }

    private fun hasSavePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, StringDecoder.decode("", "")) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun openPermissionPage() {
        // Set before leaving so that onResume rechecks the permission when the user comes back.
        waitingForPermission = true
        val intent = Intent()
        intent.action = StringDecoder.decode("", "")
        val uri = Uri.fromParts(
            StringDecoder.decode("", ""), packageName, null
        )
        intent.setData(uri)
        // The intent's action and URI scheme are decoded strings, and the URI carries this app's
        // package name.
        startActivityForResult(intent, permissionRequestCode)
    }

    override fun onResume() {
        super.onResume()
        if (waitingForPermission) {
            // Cleared first, so a later resume does not repeat the save or the toast.
            waitingForPermission = false
            if (hasSavePermission()) {
                // Posted, so the save draws medalLayout after the resumed screen has been laid
                // out.
                medalLayout.post {
                    saveAfterReturn()
                }
            }
            else {
                Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun saveAfterReturn() {
        saveView(medalLayout, true)
    }

    companion object Launcher {
        /**
         * Stores the medal under the same decoded key that initViews reads, then slides the page
         * in from the bottom with no exit animation for the caller.
         */
        fun launch(activity: Activity, medal: Medal) {
            val intent = Intent(activity, ShareMedalActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(StringDecoder.decode("", ""), medal)
            intent.putExtras(bundle)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.td_slide_in_bottom, R.anim.td_no_anim
            )
        }
    }

    /**
     * Holds the activity only weakly, so the thread does not keep a finished activity alive; if
     * the activity has been collected, run does nothing.
     */
    class SaveBitmapThread() : Thread() {
        private var activityRef: WeakReference<ShareMedalActivity>? = null
        private var bitmap: Bitmap? = null

        constructor(activity: ShareMedalActivity, b: Bitmap) : this() {
            activityRef = WeakReference(activity)
            bitmap = b
        }

        override fun run() {
            activityRef?.get()?.let {
                try {
                    val cacheDir = ImageShareHelper.getImageCacheDir(it)
                    // The file name comes from the same decoded string on every run, so each share
                    // overwrites the previous cached image.
                    val imageFullPath = File(cacheDir, StringDecoder.decode("", ""))
                    val fos = FileOutputStream(imageFullPath)
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 85.
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 85, fos)
                    fos.flush()
                    fos.close()
                    bitmap = null // 释放Bitmap资源
                    val message = Message.obtain(it.handler, 0, imageFullPath.absolutePath)
                    message.sendToTarget()
                } catch (e: Exception) {
                    // On failure, a what=1 message is sent and the exception is logged.
                    it.handler.sendEmptyMessage(1)
                    ErrorReporter.logger.logError(e)
                    e.printStackTrace()
                }
            }
        }
    }
}
