/*
 * Hosts a feedback form where the user picks reasons, types text and attaches up to a grid of
 * photos, then hands everything to a FeedbackController for sending. The controller class comes
 * from the launching intent and decides the theme, hint, title, send-button state and the send
 * itself, while the static hook receives events and must be set before launch or the screen
 * finishes at once. Photos come from the camera or a picker through startActivityForResult, pass a
 * background total-size check, and land in picUris, which the photo adapter also reads. Finishing
 * after a send waits until onStop, driven by the sendPending flag.
 */
package androidx.appcompat.widget.alpha.activity

import adapter.FeedbackController
import adapter.PhotoAdapter
import adapter.ReasonAdapter
import adapter.ReasonType
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.FeedbackHook
import com.google.android.flexbox.FlexboxLayoutManager
import dialog.PhotoSourceDialog
import feedbacklib.R
import fileprovider.FileProviderUtils
import model.ButtonState
import model.FinishType
import app.listener.ViewClickListener as OnViewClickListener
import utils.PhotoUtils
import java.io.File
import kotlin.concurrent.thread

class FeedbackActivity : AppCompatActivity() {

    /**
     * Static state shared by every instance; hook is cleared in finishWith, so a fresh hook is
     * needed for each launch.
     */
    companion object {
        private var theme = R.style.FeedbackTheme
        var hook: FeedbackHook? = null
    }

    /**
     * Photo slot being replaced by the pending camera or picker result, or -1 when a result should
     * append; written only through isValidIndex.
     */
    private var selectedIndex = -1
    /**
     * File uri handed to the camera app; the camera result carries no data, so onActivityResult
     * reads the photo from here.
     */
    private var takePhotoUri: Uri? = null
    /**
     * Set by the controller's send callback and consumed in onStop, which turns a completed send
     * into a finish.
     */
    private var sendPending = false

    /**
     * Builds the controller reflectively from the class in the "adapter" extra through its no-arg
     * constructor; if construction throws or the instance is not a FeedbackController, the base
     * FeedbackController is used instead.
     */
    private val controller: FeedbackController by lazy {
        val adapter = intent.getSerializableExtra("adapter") as Class<*>
        (try {
            adapter.getConstructor().newInstance()
        } catch (e: Exception) {
            e.printStackTrace(); null
        }) as? FeedbackController
            ?: FeedbackController()
    }

    private val isDark by lazy {
        intent.getBooleanExtra("isDark", false)
    }

    private val inputField by lazy { findViewById(R.id.input_reason) as EditText }

    private val sendButton by lazy { findViewById(R.id.btn_send) as TextView }

    private val counterView by lazy { findViewById(R.id.btn_send_disabled) as TextView }

    private val reasonRecycler by lazy { findViewById(R.id.reason_list) as RecyclerView }

    /**
     * Every change in reason selection calls refreshViews so the send button follows the
     * selection.
     */
    private val reasonAdapter by lazy {
        ReasonAdapter(
            isHorizontalTablet(),
            intent.getSerializableExtra("reasonList") as ArrayList<ReasonType>
        ) { refreshViews() }
    }

    /**
     * Shared with photoAdapter, so each change here must be followed by notifyDataSetChanged for
     * the grid to match.
     */
    private val picUris = arrayListOf<Uri>()

    private val photoRecycler by lazy { findViewById(R.id.photo_list) as RecyclerView }

    private val photoAdapter by lazy {
        PhotoAdapter(
            this,
            isDarkTheme(),
            isHorizontalTablet(),
            picUris,
            controller.getImageSize(this),
            controller,
            object : PhotoAdapter.OnItemActionListener {
                override fun onPhotoClick(index: Int) = showPhotoDialog(true, index)
                override fun onPhotoDelete(index: Int) = removePhoto(index)
                override fun onAddClick() = showPhotoDialog(false, -1)
            }
        )
    }

    private val isTablet by lazy {
        PhotoUtils.isTablet(this)
    }

    private val isHighDevice by lazy {
        PhotoUtils.isHighDevice(this)
    }

    // ===================== UI Methods =======================

    private fun setupInput() {
        inputField.hint = controller.getInputHint(this)
        inputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = refreshViews()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * The controller alone decides the state; counterView stands in as the disabled button, so at
     * most one of the two views is visible.
     */
    private fun refreshViews() {
        val state = controller.getSendButtonState(this, reasonAdapter.getSelectedReasons(), picUris, inputField)
        when (state) {
            ButtonState.GONE -> {
                counterView.visibility = View.GONE
                sendButton.visibility = View.GONE
            }

            ButtonState.VISIBLE_NOCLICK -> {
                counterView.visibility = View.VISIBLE
                sendButton.visibility = View.GONE
            }

            ButtonState.VISIBLE -> {
                counterView.visibility = View.GONE
                sendButton.visibility = View.VISIBLE
            }
        }
    }

    private fun setupReasonList() {
        val mgr: RecyclerView.LayoutManager =
            if (controller.useFlexLayout(this)) {
                FlexboxLayoutManager(this).apply {
                    flexDirection = 0
                    flexWrap = if (isHorizontalTablet()) 1 else 0
                }
            } else LinearLayoutManager(this)

        reasonRecycler.layoutManager = mgr
        reasonRecycler.adapter = reasonAdapter
        // Posting a second layout pass after the adapter is attached.
        reasonRecycler.post { reasonRecycler.requestLayout() }
    }

    private fun setupPhotoList() {
        // Three columns; vertical scrolling is allowed only on tablets, so on phones the grid
        // shows every row inside the surrounding layout.
        val glm = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically() = isTablet
        }

        if (isHorizontalTablet()) {
            val params = photoRecycler.layoutParams as ConstraintLayout.LayoutParams
            // Clearing the start constraint (-1) in the horizontal tablet layout.
            params.startToStart = -1
            photoRecycler.layoutParams = params
        }

        photoRecycler.run {
            layoutManager = glm
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val gap = this@FeedbackActivity.resources.getDimension(R.dimen.fb_photo_spacing).toInt()
                // Worked example outside horizontal tablets: positions 0, 3 and 6 start a row and
                // get a right gap, while 1, 2, 4 and 5 get a left gap only on high tablet devices;
                // from position 3 onward every item gets a top gap, so the first row has none.
                override fun getItemOffsets(
                    outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    val pos = parent.getChildAdapterPosition(child)
                    if (isHorizontalTablet()) {
                        outRect.left = gap
                    } else {
                        when {
                            pos % 3 > 0 -> if (isTablet && isHighDevice) outRect.left = gap
                            else -> outRect.right = gap
                        }
                    }

                    if (pos >= 3) outRect.top = gap
                }
            })
            adapter = photoAdapter
        }
    }

    /**
     * An existing photo opens the dialog in its picker-device mode with delete available; the add
     * tile passes index -1, which later makes the result append.
     */
    private fun showPhotoDialog(isPickerDevice: Boolean, index: Int) {
        PhotoUtils.hideKeyboard(this, inputField)  // hide the keyboard

        PhotoSourceDialog.create(
            this,
            isPickerDevice,
            object : PhotoSourceDialog.Listener {
                override fun onTakePhoto() = launchCamera(index)
                override fun onDelete() = removePhoto(index)
                override fun onPickImage() = pickImage(index)
            }
        ).show()
    }

    /**
     * Runs when the send button is clicked; with no hook, nothing is sent. The controller's
     * completion callback only marks sendPending, leaving the finish to onStop.
     */
    private fun onPhotoChanged() {
        hook?.let {
            FeedbackActivity.theme = controller.getSendTheme(this, isDarkTheme())
            controller.send(this, reasonAdapter.getSelectedReasons(), picUris, inputField, it) {
                sendPending = true
            }
        }
    }

    // ====================== Photo     =====================

    private fun uploadPhotos(
        uris: ArrayList<Uri>, uri: Uri,
        callback: (Boolean) -> Unit
    ) {
        // The size check runs off the main thread, and the callback is posted back to the UI
        // thread because it touches picUris and views.
        thread {
            // 20971520 bytes = 20 MB
            val success = PhotoUtils.checkTotalSize(
                this@FeedbackActivity, uris, uri, 20971520
            )

            runOnUiThread { callback(success) }
        }
    }

    private fun launchCamera(index: Int) {
        // The camera permission is requested only when the app's manifest declares it.
        if (hasCameraInManifestAndNeedsPermission()) {
            // When requestPermission returns true the launch stops here; isValidIndex records the
            // slot so onRequestPermissionsResult can relaunch with selectedIndex.
            if (PhotoUtils.requestPermission(
                    this, Manifest.permission.CAMERA, 40
                )
            ) { isValidIndex(index); return }
        }

        val fileProviderAuthor: String = FileProviderUtils.getAuthority(this)
        var uri: Uri? = null
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val dir = PhotoUtils.getPhotoDir(this)
            // Timestamped name gives each capture its own file in the photo directory.
            val filename = System.currentTimeMillis().toString() + ".jpg"
            val file = File(dir, filename)
            uri = PhotoUtils.getUriForFile(
                this, fileProviderAuthor, file
            )
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Putting the uri in ClipData makes the read and write grant flags apply to it, so the
            // camera app may write the file behind EXTRA_OUTPUT.
            cameraIntent.clipData = ClipData.newRawUri("", uri)
            cameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                PhotoUtils.getUriForFile(this, fileProviderAuthor, file)
            )
            try {
                // Reports event 2 to the hook before the camera starts.
                hook?.onEvent(2)
                // 1003 replaces the photo at selectedIndex, 1001 adds a new one
                startActivityForResult(
                    cameraIntent,
                    if (isValidIndex(index)) 1003 else 1001
                )
            } catch (e1: ActivityNotFoundException) {
                e1.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stored even when an exception occurred earlier, in which case it becomes null and a
        // later camera result is ignored.
        takePhotoUri = uri
    }

    private fun pickImage(index: Int) {
        try {
            val pickIntent: Intent
            // Falls back to the document picker when no app answers ACTION_PICK for images.
            if (hasPickActivity(this)) {
                pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            } else {
                pickIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
            }
            // setDataAndType keeps any existing data uri while adding the image type; setType
            // alone would clear the data.
            pickIntent.setDataAndType(pickIntent.data, "image/*")
            hook?.onEvent(3)
            // 1004 replaces the photo at selectedIndex, 1002 adds a new one
            startActivityForResult(
                pickIntent,
                if (isValidIndex(index)) 1004 else 1002
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Validates and records in one step. Example: with two photos, index 1 sets selectedIndex to 1
     * and returns true, while index 2 or -1 sets it to -1 and returns false.
     */
    private fun isValidIndex(index: Int): Boolean {
        val active = index in picUris.indices
        selectedIndex = if (active) index else -1
        return active
    }

    /**
     * Out-of-range indexes are ignored, so a stale dialog cannot remove the wrong photo.
     */
    private fun removePhoto(index: Int) {
        if (index in picUris.indices) {
            picUris.removeAt(index)
            photoAdapter.notifyDataSetChanged()
            refreshViews()
        }
    }

    // ====================== Override  =====================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Camera codes read the stored file uri and picker codes read the returned data uri;
            // unknown codes give null and nothing happens.
            val curUri = when (requestCode) {
                1003 -> takePhotoUri
                1001 -> takePhotoUri
                1004 -> data?.data
                1002 -> data?.data
                else -> null
            }

            if (null != curUri) {
                val selectActive = selectedIndex in picUris.indices
                val isActiveSelected =
                    (1003 == requestCode || 1004 == requestCode) && selectActive
                // When replacing, the size check runs without the photo being replaced.
                val curList: ArrayList<Uri> = ArrayList<Uri>(picUris)
                if (isActiveSelected) curList.removeAt(selectedIndex)

                // Worked example: with three photos and selectedIndex 1 on code 1003, the check
                // covers photos 0 and 2 plus the new one; on success slot 1 is overwritten,
                // otherwise a too-large toast names the 20 MB limit.
                uploadPhotos(curList, curUri) { isSuccess ->
                    if (isSuccess) {
                        // The range is checked again because picUris may change while the
                        // background check runs; if the slot is gone the photo is appended.
                        if (isActiveSelected && selectedIndex in picUris.indices) {
                            picUris[selectedIndex] = curUri
                        } else {
                            picUris.add(curUri)
                        }
                        photoAdapter.notifyDataSetChanged()
                        refreshViews()

                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.fb_file_too_large, "20"),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }

            }
        } else {
            // A cancelled or failed result clears selectedIndex so the next result appends.
            isValidIndex(-1)
        }

    }

    /**
     * Runs before onCreate, so the hook must be set before the activity starts for its context
     * wrapper to take effect; a null wrapper keeps the original context.
     */
    override fun attachBaseContext(newBase: Context) {
        var base: Context = newBase
        hook?.let {
            val proxy = it.wrapContext(newBase)
            if (null != proxy) base = proxy
        }
        super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate and before any view is inflated.
        val themeId = controller.getActivityTheme(this, isDarkTheme())
        setTheme(themeId)
        super.onCreate(savedInstanceState)

        // Initial photos come from the intent only on a fresh start; after recreation they come
        // back through onRestoreInstanceState.
        if (null == savedInstanceState) {
            try {
                intent.getSerializableExtra("picUriList")
                    ?.let { picUris.addAll(it as ArrayList<Uri>) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val contentView = if (isHorizontalTablet()) R.layout.activity_feedback_horizontal else R.layout.activity_feedback
        setContentView(contentView)
        // From VANILLA_ICE_CREAM on, the root is padded by the system bar insets so content is not
        // drawn under the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout)) { v: View, insets: WindowInsetsCompat ->
                val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom)
                insets
            }
        }
        try {
            val typedArray = obtainStyledAttributes(
                themeId,
                intArrayOf(R.attr.fb_statusBarColor, R.attr.fb_backgroundColor, R.attr.fb_navigationBarColor)
            )
            if (controller.shouldSetNavigationBarColor(this)) {
                // Index 2 refers to the third requested attribute, the navigation bar color, with
                // 0 when it is missing.
                window.setNavigationBarColor(typedArray.getColor(2, 0))
            }
            typedArray.recycle()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Views are set up before the hook check, so the layout exists even when the screen
        // finishes at once.
        sendPending = false
        setupInput()
        setupReasonList()
        setupPhotoList()
        refreshViews()

        if (null == hook) {
            // Without a hook nothing can be sent, so the screen finishes with the exception finish
            // type.
            finishWith(false, FinishType.EXCEPTION)
            return
        }

        sendButton.setOnClickListener(object : OnViewClickListener() {
            override fun onViewClick(view: View) {
                onPhotoChanged()
            }
        })
        findViewById<TextView>(R.id.tv_title).text = controller.getTitleText(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finishWith(false, FinishType.BACK_BUTTON) }
    }

    override fun onStop() {
        super.onStop()
        // The send completed while visible; finishing here sets the send result.
        if (sendPending) {
            sendPending = false
            finishWith(true, FinishType.SEND)
        }
    }

    /**
     * Every back key press finishes with its own finish type; all other keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false after finishing means the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWith(false, FinishType.BACK_ON_KEY_DOWN)
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 40 must match the request code passed in launchCamera.
        if (requestCode == 40 && grantResults.isNotEmpty()) {
            // A granted permission retries the camera for the slot recorded before the request.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(selectedIndex)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                hook?.onEvent(4)
                PhotoUtils.openAppSettings(this)
            }
        }
    }

    /**
     * Keys written here must match the ones read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("reasonStateList", reasonAdapter.getStateList())
        outState.putParcelableArrayList("uriList", picUris)
        // Kept so a camera result arriving after recreation can still find the captured file.
        takePhotoUri?.let { curUri ->
            outState.putParcelable("takePhotoUri", curUri)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.getSerializable("reasonStateList")?.let {
            try {
                reasonAdapter.restoreStateList(it as ArrayList<ReasonType>)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        savedInstanceState.getParcelableArrayList<Uri>("uriList")?.let {
            try {
                // Photos are restored through the adapter; the intent list in onCreate is skipped
                // on this path.
                photoAdapter.restoreUriList(it as ArrayList<Uri>)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        savedInstanceState.getParcelable<Uri>("takePhotoUri")?.let { curUri ->
            takePhotoUri = curUri
        }

        // Brings the send button up to date with the restored reasons and photos.
        refreshViews()
    }

    // ====================== Common =====================

    private fun isDarkTheme() = isDark
    /**
     * Tablets that are not high devices use the horizontal layout, flex wrapping and left-only
     * photo gaps.
     */
    private fun isHorizontalTablet() = isTablet && !isHighDevice

    /**
     * Checks only whether the manifest declares CAMERA, not whether it is granted; any lookup
     * failure counts as not declared.
     */
    private fun hasCameraInManifestAndNeedsPermission(): Boolean {
        try {
            val `in` = (packageManager.getPackageInfo(
                packageName, PackageManager.GET_PERMISSIONS
            ).requestedPermissions)

            if (null != `in` && `in`.contains(Manifest.permission.CAMERA)) {
                Log.d("feedback", "has declare CAMERA permission in AndroidManifest.")
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d("feedback", "no CAMERA permission in AndroidManifest.")
        return false
    }

    /**
     * True when at least one activity answers ACTION_PICK for external images, which decides the
     * picker intent in pickImage.
     */
    private fun hasPickActivity(context: Context): Boolean {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        return context.packageManager.queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY)
            .isNotEmpty()
    }

    /**
     * Public so other code can finish the screen; result 602 is set only for sends, and clearing
     * the hook stops later sends from this instance.
     */
    fun finishWith(isSend: Boolean, type: FinishType) {
        if (isSend) setResult(602)
        hook = null
        controller.finishFeedback(this, type)
    }

}
