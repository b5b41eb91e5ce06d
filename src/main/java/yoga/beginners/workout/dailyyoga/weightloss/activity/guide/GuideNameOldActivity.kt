/*
 * Collects one guide answer in a single text field with an opt-out toggle, checks it, stores it in
 * WelcomeGuideActivity.store and opens GuideWeightActivity. When step is 1 the field takes up to 3
 * digits and must hold a number from 1 to 100; any other step takes up to 30 characters of
 * non-blank text. Next is enabled by a valid answer or by the opt-out (isNoneAnswer), which focus
 * changes, taps and typing all update. A global layout listener measures the screen and keyboard
 * heights, and adjustBottomMargin uses them to move the bottom button and shrink the top space as
 * the keyboard shows or hides.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import locale.LocaleHelper as TabletChecker
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.KeyboardVisibilityObserver

class GuideNameOldActivity : BaseGuideActivity() {
    /**
     * Only 1 turns on numeric input, 1 to 100 validation and navigation; any other value leaves
     * navigateToWeight doing nothing.
     */
    private var step: Int = 1
    private var guideTitle: TextView? = null
    private var nameEditText: EditText? = null
    private var errorText: TextView? = null
    private var contentView: ConstraintLayout? = null
    private var noneAnswerView: View? = null
    private var noneAnswerTitle: TextView? = null
    private var noneAnswerSelected: ImageView? = null
    private var bottomButton: View? = null
    private var spaceTop: Space? = null
    private var isNoneAnswer = false
    /**
     * Holds the restored opt-out until the next afterTextChanged, which copies it into
     * isNoneAnswer once and clears it, so that change does not reset the opt-out.
     */
    private var mHasChangedCheckNone = false

    /**
     * Set after layout to 11% of (content height minus dp_50), e.g. (1000 - 150) * 0.11 = 93 px,
     * and raised to at least dp_36 while the keyboard shows.
     */
    private var mMarginBottom = 0
    /**
     * The first visible frame height seen by onGlobalLayoutChanged; the keyboard height is its
     * drop on the next differing layout.
     */
    private var mScreenHeight = 0
    private var mKeyboardHeight = 0
    /**
     * Content height at that first measure; later shrinkage is subtracted from the hidden-keyboard
     * margin.
     */
    private var mContentHeight = 0

    // Measured once, the first time the keyboard is hidden
    private var mIsFirstHide = true
    /**
     * Stays 0 unless the first hide finds less free space below the window than the keyboard
     * height.
     */
    private var mHiddenMarginBottom = 0

    /**
     * Limit applied by the text watcher; restoreState sets it to 3 or 30 (0x1e) from step.
     */
    private var maxLength = 3

    /**
     * Keys for the launching intent extra and the saved-instance bundle.
     */
    companion object {
        @JvmField
        val STEP_KEY = StringDecoder.decode("", "")
        private val STEP_RESTORE_KEY = StringDecoder.decode("", "")
        private val EditText_TEXT_RESTORE_KEY = StringDecoder.decode("", "")
        private val NONE_ANSWER_RESTORE_KEY = StringDecoder.decode("", "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_name_old
    }

    override fun getTitleResId(): Int? {
        return 2131821297
    }

    override fun getBottomButtonId(): Int? {
        return R.id.name_old_bottom_bt
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun initViews(savedInstanceState: Bundle?) {
        guideTitle = findViewById(R.id.guide_name_old_title)
        nameEditText = findViewById(R.id.ed_name_old)
        errorText = findViewById(R.id.guide_error_tv)
        contentView = findViewById(R.id.content_view)
        noneAnswerView = findViewById(R.id.guide_old_none_answer)
        bottomButton = findViewById(R.id.name_old_bottom_bt)
        spaceTop = findViewById(R.id.space_top)
        noneAnswerTitle = findViewById(R.id.guide_old_none_answer_title)
        noneAnswerSelected = findViewById(R.id.guide_old_none_answer_selected)
        if (TabletChecker.isTablet(this)) {
            guideTitle?.maxLines = 1
            guideTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_18))
            nameEditText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_30))
            errorText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_15))
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            contentView?.isFocusableInTouchMode = true
        }
        errorText?.text = "*" + getString(2131821139)
        // Numeric keyboard, and Next reflects the current text or the opt-out right away.
        if (step == 0x1) {
            nameEditText?.inputType = InputType.TYPE_CLASS_NUMBER
            val editText = nameEditText?.text?.toString()
            val isPass = checkInput(editText)
            setNextEnabled(isPass || isNoneAnswer)
            guideTitle?.text = getString(2131820944)
            setProgress(3, 3, 3, 5, getString(2131820575))
        }
        // Posted so the height is read after the first layout pass rather than as 0.
        contentView?.post {
            val content = contentView ?: return@post
            mMarginBottom = ((content.height - resources.getDimension(R.dimen.dp_50)) * 0.11).toInt()
        }
        // An empty field shows no error until the user types.
        if (TextUtils.isEmpty(nameEditText?.text?.trim().toString())) {
            errorText?.visibility = View.INVISIBLE
        }
    }


    override fun restoreState(savedInstanceState: Bundle?) {
        // The intent supplies the step, but a saved bundle overrides it on recreation.
        step = intent.getIntExtra(STEP_KEY, 1)
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(STEP_RESTORE_KEY, 1)
            nameEditText?.setText(savedInstanceState.getString(EditText_TEXT_RESTORE_KEY))
            mHasChangedCheckNone = savedInstanceState.getBoolean(NONE_ANSWER_RESTORE_KEY, isNoneAnswer)
        }
        // Colors follow isNoneAnswer as it is now; the restored opt-out stays in
        // mHasChangedCheckNone until the text changes.
        updateColors()
        maxLength = if (step == 0x1) 0x3 else 0x1e
    }

    override fun onViewReady() {
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                // Cuts surplus characters, e.g. "1234" with limit 3 becomes "123" with the cursor
                // at the end; the setText call runs this watcher again, and that pass finds the
                // length within the limit.
                if (s.length > maxLength) {
                    s.delete(maxLength, s.length)
                    nameEditText?.setText(s)
                    nameEditText?.setSelection(s.length)
                }
                // Typing otherwise always clears the opt-out, since editing means the user is
                // answering.
                if (mHasChangedCheckNone) {
                    isNoneAnswer = mHasChangedCheckNone
                    updateSelectionUi()
                    mHasChangedCheckNone = false
                } else {
                    isNoneAnswer = false
                    updateSelectionUi()
                }
                // Step 1 uses the range check, which also shows or hides the error; other steps
                // only need non-blank text.
                if (step == 0x1) {
                    val isPass = checkInput(s.toString())
                    setNextEnabled(isPass || isNoneAnswer)
                } else {
                    errorText?.visibility = View.INVISIBLE
                    setNextEnabled(s.isNotEmpty() && s.trim().isNotEmpty())
                }
            }
        })
        // Gaining focus clears the opt-out and losing focus sets it.
        nameEditText?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }
        if (noneAnswerView != null) {
            showWithDelay(noneAnswerView!!, 100)
        }
        observeKeyboard()
    }

    override fun saveState(outState: Bundle) {
        outState.putInt(STEP_RESTORE_KEY, step)
        outState.putString(EditText_TEXT_RESTORE_KEY, nameEditText?.text?.toString())
        outState.putBoolean(NONE_ANSWER_RESTORE_KEY, isNoneAnswer)
    }

    override fun getPageKey(): String
        = StringDecoder.decode("", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added here and removed in onDestroy so the listener does not outlive the activity.
        window?.decorView?.getViewTreeObserver()?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onResume() {
        super.onResume()
        requestNameFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        window?.decorView?.getViewTreeObserver()?.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun observeKeyboard() {
        // Visibility changes of the keyboard over contentView drive adjustBottomMargin.
        val keyboardVisibilityObserver = KeyboardVisibilityObserver(contentView)
        keyboardVisibilityObserver.setListener(object : KeyboardVisibilityObserver.Listener {
            override fun onKeyboardVisibilityChanged(isShowing: kotlin.Boolean) {
                adjustBottomMargin(isShowing)
            }
        })
    }

    /**
     * Tapping the opt-out row flips it; Next stays enabled if the typed text is valid either way.
     */
    override fun onDoubleOnclick(v: View) {
        if (v.id == R.id.guide_old_none_answer) {
            isNoneAnswer = !isNoneAnswer
            val text = nameEditText?.text?.toString()
            val isPass = checkInput(text)
            setNextEnabled(isPass || isNoneAnswer)
            updateSelectionUi()
        }
    }

    private var globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayoutChanged() }

    /**
     * Runs until both heights are known: e.g. a first frame of 2000 px gives mScreenHeight 2000,
     * and a later frame of 1200 px gives mKeyboardHeight 800.
     */
    private fun onGlobalLayoutChanged() {
        if (mScreenHeight == 0 || mKeyboardHeight == 0) {
            val r = Rect()
            val window = window
            if (window != null && window.decorView != null) {
                window.decorView.getWindowVisibleDisplayFrame(r)
                val height = r.height()
                if (mScreenHeight == 0) {
                    mScreenHeight = height
                    mContentHeight = contentView?.height?:0
                } else if (mScreenHeight != height) {
                    mKeyboardHeight = mScreenHeight - height
                }
            }
        }
    }

    /**
     * Below Android P an opted-out user gets no focus or keyboard on resume.
     */
    private fun requestNameFocus() {
        val noneAnswer = isNoneAnswer
        if (noneAnswer && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        nameEditText?.requestFocus()
        // The 200 ms delay lets the focus settle before the keyboard is asked for; if opted out,
        // focus is dropped again after showing it.
        nameEditText?.postDelayed({ showKeyboard(noneAnswer) }, 200)
    }

    private fun showKeyboard(clearFocus: Boolean) {
        val imm = getSystemService(StringDecoder.decode("", "")) as InputMethodManager?
        imm?.showSoftInput(nameEditText, 0)
        if (clearFocus) {
            nameEditText?.clearFocus()
        }
    }

    private fun updateSelectionUi() {
        if (isNoneAnswer) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                hideKeyboard()
            } else {
                nameEditText?.clearFocus()
            }
            nameEditText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            noneAnswerTitle?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            nameEditText?.requestFocus()
            nameEditText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            noneAnswerTitle?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
        noneAnswerSelected?.setSelected(isNoneAnswer)
    }

    /**
     * A non-numeric or empty answer is saved as 0.
     */
    override fun onSkipClicked() {
        if (step == 0x1) {
            val editText = nameEditText?.text?.toString()
            WelcomeGuideActivity.store.saveValue(editText?.toIntOrNull()?:0)
        }
        navigateToWeight()
    }

    override fun onNextClicked() {
        if (step == 0x1) {
            val editText = nameEditText?.text?.toString()
            WelcomeGuideActivity.store.saveValue(editText?.toIntOrNull()?:0)
        }

        // Reads the stored weight back and validates it; the result picks which arguments
        // DialogHelper.show receives, and the opt-out picks a third pair.
        if (!isNoneAnswer) {
            val confirmText = WelcomeGuideActivity.store.weight.toString()
            if (checkInput(confirmText)) {
                DialogHelper.show(this, StringDecoder.decode("", ""), WelcomeGuideActivity.store.weight.toString())
            } else {
                DialogHelper.show(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        } else {
            DialogHelper.show(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }

        navigateToWeight()
    }

    /**
     * Passes 1 under a decoded key to the next page.
     */
    private fun navigateToWeight() {
        if (step == 0x1) {
            val bundle = Bundle()
            bundle.putInt(StringDecoder.decode("", ""), 0x1)
            startPage(GuideWeightActivity::class.java, bundle)
        }
    }

    /**
     * Returns true only for all-digit text from 1 to 100 (0x64), e.g. "100" passes, while "0",
     * "101" and "1a" show the error; blank text fails with the error hidden, and null fails
     * leaving it unchanged.
     */
    private fun checkInput(text: String?): Boolean {
        text ?: return false
        if (TextUtils.isEmpty(text.trim())) {
            errorText?.visibility = View.INVISIBLE
            return false
        } else {
            if (!TextUtils.isDigitsOnly(text)) {
                errorText?.visibility = View.VISIBLE
                return false
            }
            val value = text.toInt()
            if (value > 0x64 || value <= 0x0) {
                errorText?.visibility = View.VISIBLE
                return false
            } else {
                errorText?.visibility = View.INVISIBLE
                return true
            }
        }
    }

    private fun updateColors() {
        if (isNoneAnswer) {
            nameEditText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            noneAnswerTitle?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            nameEditText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            noneAnswerTitle?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
        noneAnswerSelected?.setSelected(isNoneAnswer)
    }

    /**
     * isNoneAnswer always mirrors the loss of focus, after which colors and focus are refreshed.
     */
    private fun onFocusChanged(v: View?, hasFocus: Boolean) {
        isNoneAnswer = !hasFocus
        updateSelectionUi()
    }

    private fun adjustBottomMargin(isShowing: Boolean) {
        // Does nothing unless the button sits in a ConstraintLayout.
        val params = bottomButton?.layoutParams as? ConstraintLayout.LayoutParams ?: return
        var topSpaceHeight: Float

        if (isShowing) {
            if (mMarginBottom < resources.getDimensionPixelOffset(R.dimen.dp_36)) {
                mMarginBottom = resources.getDimensionPixelOffset(R.dimen.dp_36)
            }
            params.bottomMargin = mMarginBottom
        } else {
            // Measured once: if the space below the button's visible frame, minus dp_18, is
            // smaller than the keyboard, the hidden margin becomes keyboard height plus dp_18.
            if (mIsFirstHide) {
                mIsFirstHide = false
                val rect = Rect()
                bottomButton?.getWindowVisibleDisplayFrame(rect)
                val freeSpace = mScreenHeight - rect.bottom - resources.getDimension(R.dimen.dp_18)
                if (freeSpace < mKeyboardHeight) {
                    mHiddenMarginBottom = (mKeyboardHeight + resources.getDimension(R.dimen.dp_18)).toInt()
                }
            }
            val contentHeight = contentView?.height ?: 0
            // E.g. hidden margin 850, content first 1800 px now 1700 px gives a margin of 750.
            params.bottomMargin = mHiddenMarginBottom - (mContentHeight - contentHeight)
        }
        bottomButton?.layoutParams = params

        val r = Rect()
        this.errorText?.getWindowVisibleDisplayFrame(r)

        // Shrinks the top space only when the error text's frame reaches down to at least the
        // button height plus its margin.
        if (spaceTop != null && bottomButton != null &&
            r.bottom >= bottomButton!!.height + params.bottomMargin
        ) {
            // E.g. space 300, frame bottom 1500, margin 93, button 150, dp_18 = 54 gives 300 -
            // 1257 - 54 and is clamped to 0.
            topSpaceHeight =
                (spaceTop!!.height - (r.bottom - (params.bottomMargin + bottomButton!!.height)) - resources.getDimension(
                    R.dimen.dp_18
                ))
            if (topSpaceHeight < 0) {
                topSpaceHeight = 0f
            }
            spaceTop!!.layoutParams.height = topSpaceHeight.toInt()
        }
    }

    /**
     * Focus is cleared first so the field cannot keep the keyboard.
     */
    private fun hideKeyboard() {
        nameEditText?.clearFocus()
        val imm = getSystemService(StringDecoder.decode("", "")) as InputMethodManager?
        if (imm?.isActive == true) {
            val editText = nameEditText
            if (editText != null) {
                imm.hideSoftInputFromWindow(editText.applicationWindowToken, 0)
            }
        }
    }

    /**
     * Entering this page finishes the activity.
     */
    override fun onPageEntered() {
        finish()
    }
}
