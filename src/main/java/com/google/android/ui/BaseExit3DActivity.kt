/*
 * Quit-confirmation screen started for a result. It logs an exposure event, then binds three
 * option views and a quit view. Each of these logs a choice event and finishes with a result code:
 * options 2 and 3 return 301, and option 1 and quit return 300. Every choice event carries
 * "option->eventParam", where eventParam is taken from the launching intent. Subclasses can
 * override these hooks and the empty feedback hook. When the orientation changes, the title's size
 * and alignment change and the constraints are reloaded from the layout.
 */
package com.google.android.ui

import analytics.EventLogger
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.base.ContentActivity
import player.R
import app.player.dislike.TabLayoutRes

open class BaseExit3DActivity : ContentActivity() {
    protected lateinit var backIv: ImageView
    protected lateinit var rootLy: ConstraintLayout
    protected lateinit var pauseTv: TextView
    protected lateinit var tipTv: TextView
    /**
     * Empty until onAfterLayout reads the "event_param" extra, and stays empty when that extra is
     * absent.
     */
    private var eventParam = ""
    protected lateinit var feedBackTv: TextView

    override fun getLayoutId() = TabLayoutRes.activity_base_exit_3d

    override fun onAfterLayout(savedInstanceState: Bundle?) {
        super.onAfterLayout(savedInstanceState)
        // Must run before bindClickListeners, which reads the lateinit feedBackTv.
        bindViews()
        eventParam = intent.getStringExtra("event_param") ?: ""
        EventLogger.logEvent(this, "expose_quit", "")
        bindClickListeners()
    }

    /**
     * Logs "1->eventParam" and returns 300, the same code as onQuit.
     */
    open fun onOption1Selected() {
        EventLogger.logEvent(this, "exe_quit_click_choice", formatEventParam(1))
        finishWithResult(false)
    }
    open fun onOption2Selected() {
        EventLogger.logEvent(this, "exe_quit_click_choice", formatEventParam(2))
        finishWithResult(true)
    }
    open fun onOption3Selected() {
        EventLogger.logEvent(this, "exe_quit_click_choice", formatEventParam(3))
        finishWithResult(true)
    }

    open fun onQuit() {
        // Option 0 marks the quit button in the choice event.
        EventLogger.logEvent(this, "exe_quit_click_choice", formatEventParam(0))
        finishWithResult(false)
    }

    open fun onFeedback() {
    }

    open fun finishWithResult(shouldFinish: Boolean) {
        // The caller receives 301 or 300 in onActivityResult under the request code passed to
        // start.
        setResult(if (shouldFinish) 301 else 300)
        finish()
    }

    open fun formatEventParam(option: Int) : String {
        // For example, option 2 with eventParam "workout" gives "2->workout"; with no extra it
        // gives "2->".
        return "$option->$eventParam"
    }

    fun bindViews() {
        backIv = findViewById(R.id.iv_back)
        rootLy = findViewById(R.id.ly_root)
        pauseTv = findViewById(R.id.tv_pause)
        tipTv = findViewById(R.id.tv_tip)
        feedBackTv = findViewById(R.id.tv_feedback)
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.option_1).setOnClickListener {
            onOption1Selected()
        }
        findViewById<View>(R.id.option_2).setOnClickListener {
            onOption2Selected()
        }
        findViewById<View>(R.id.option_3).setOnClickListener {
            onOption3Selected()
        }
        findViewById<View>(R.id.tv_quit).setOnClickListener {
            onQuit()
        }

        // OR keeps the existing paint flags and only adds the underline.
        feedBackTv.paintFlags = feedBackTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        feedBackTv.setOnClickListener {
            onFeedback()
        }
    }

    companion object {
        /**
         * A null activity does nothing; the intent always names BaseExit3DActivity itself, not a
         * subclass.
         */
        fun start(activity: Activity?, requestCode: Int, eventParam: String) {
            activity?.let {
                val intent = Intent(it, BaseExit3DActivity::class.java).apply {
                    putExtra("event_param", eventParam)
                }
                it.startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape uses 40sp centered text; every other orientation uses 30sp left-aligned text.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pauseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40F)
            pauseTv.gravity = Gravity.CENTER
            tipTv.gravity = Gravity.CENTER
        } else {
            pauseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
            pauseTv.gravity = Gravity.LEFT
            tipTv.gravity = Gravity.LEFT
        }
        // Cloning from the layout resource resolves it for the current configuration, so the
        // existing views take that variant's constraints without re-inflation.
        val set = ConstraintSet()
        set.clone(this, getLayoutId())
        set.applyTo(rootLy)
    }
}
