/*
 * Pause screen started for a result. One click listener dispatches by view id. Restart, quit and
 * resume finish with 1000, 1001 and 1002. Back finishes without setting a result, so the caller
 * gets RESULT_CANCELED. Feedback does nothing unless a subclass overrides it. When the orientation
 * changes, the title is resized and the layout's constraints are applied again.
 */
package com.google.android.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.base.ContentActivity
import player.R
import app.player.dislike.TabLayoutRes

open class BasePause3DActivity : ContentActivity(), View.OnClickListener {

    protected lateinit var restartTv: TextView
    protected lateinit var quitTv: TextView
    protected lateinit var resumeTv: TextView
    protected lateinit var backIv: ImageView
    protected lateinit var feedBackTv: TextView
    protected lateinit var pauseTv: TextView
    protected lateinit var rootLy: ConstraintLayout

    override fun getLayoutId() = TabLayoutRes.activity_base_pause_3d

    override fun onCreate(savedInstanceState: Bundle?) {
        // Adds nothing to super; the views are bound later in onAfterLayout.
        super.onCreate(savedInstanceState)
    }

    override fun onAfterLayout(savedInstanceState: Bundle?) {
        super.onAfterLayout(savedInstanceState)
        // Must run before bindClickListeners, which reads the lateinit view fields.
        bindViews()
        bindClickListeners()
    }

    fun bindViews() {
        restartTv = findViewById(R.id.tv_restart)
        quitTv = findViewById(R.id.tv_quit)
        resumeTv = findViewById(R.id.tv_resume)
        backIv = findViewById(R.id.iv_back)
        feedBackTv = findViewById(R.id.tv_feedback)
        rootLy = findViewById(R.id.ly_root)
        pauseTv = findViewById(R.id.tv_pause)
    }

    open fun onRestartClick() {
        // 1000, 1001 and 1002 reach the caller's onActivityResult under the request code passed to
        // start.
        setResult(1000)
        finish()
    }

    open fun onQuitClick() {
        setResult(1001)
        finish()
    }

    open fun onResumeClick() {
        setResult(1002)
        finish()
    }

    open fun onFeedbackClick() {
    }

    /**
     * No setResult here, so the caller receives RESULT_CANCELED.
     */
    open fun onBackClick() {
        finish()
    }

    fun bindClickListeners() {
        restartTv.setOnClickListener(this)
        quitTv.setOnClickListener(this)
        resumeTv.setOnClickListener(this)
        backIv.setOnClickListener(this)
        feedBackTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view is ignored, and any id not listed falls through the when with no action.
        if (v != null) {
            when(v.id) {
                R.id.tv_restart -> {
                    onRestartClick()
                }
                R.id.tv_quit -> {
                    onQuitClick()
                }
                R.id.tv_resume -> {
                    onResumeClick()
                }
                R.id.iv_back -> {
                    onBackClick()
                }
                R.id.tv_feedback -> {
                    onFeedbackClick()
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            // Always launches BasePause3DActivity itself; subclasses need their own start to be
            // launched.
            activity.startActivityForResult(Intent(activity, BasePause3DActivity::class.java), requestCode)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape uses 40sp, otherwise 30sp; unlike the exit screen, the text alignment is left
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pauseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40F)
        } else {
            pauseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
        }
        // Cloning from the layout resource resolves it for the new configuration, then applies
        // those constraints to the existing root without re-inflating.
        val set = ConstraintSet()
        set.clone(this, getLayoutId())
        set.applyTo(rootLy)
    }
}
