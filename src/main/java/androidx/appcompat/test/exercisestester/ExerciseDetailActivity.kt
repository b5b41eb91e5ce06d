/*
 * Shows a single exercise: an ActionPlayView animation plus a RecyclerView with the exercise
 * followed by its coach tips. The exercise id comes from the intent, and the exercise and its
 * frames are looked up in the cached current workout; if either the id or the workout is absent,
 * the activity finishes. loadExerciseList sorts all exercises by id and finds the current
 * position. The previous and next buttons move that position, swap exerciseVo and actionFrames,
 * and call refreshContent. Each button is hidden at its end of the list.
 */
package androidx.appcompat.test.exercisestester

import com.drakeet.multitype.MultiTypeAdapter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.WorkoutVo

import exercise.model.ExerciseVo
import exercise.model.GuideTips

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import cache.WorkoutCache
import tester.ExerciseInfoBinder
import tester.GuideTipBinder

import yoga.beginners.workout.dailyyoga.weightloss.R

class ExerciseDetailActivity : AppCompatActivity(), CoroutineScope {


    private lateinit var job: Job

    private var workout: WorkoutVo? = null
    /**
     * exerciseVo and actionFrames are set in onCreate and replaced on every previous or next step,
     * and they always describe the same exercise id.
     */
    private lateinit var exerciseVo: ExerciseVo
    private lateinit var actionFrames: ActionFrames
    /**
     * This is the position of exerciseVo within exerciseList; the navigation methods keep the two
     * in step.
     */
    private var index: Int = 0
    private var exerciseList: List< ExerciseVo>? = null

    override val coroutineContext: kotlin.coroutines.CoroutineContext
        get() = Dispatchers.Main + job

    private val adapter = MultiTypeAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_detail)
        job = Job()

        // Get the exercise ID passed from the previous activity
        val exerciseId = intent.getIntExtra("extra_exercise_id", -1)
        // An exercise id of -1 means the extra was missing.
        if (exerciseId != -1 && WorkoutCache.currentWorkout() != null) {
            // Load the exercise details based on the ID
            exerciseVo = WorkoutCache.currentWorkout()!!.exerciseVoMap[exerciseId]!!
            // The exercise map and the frames map share the id key; the !! throws if the workout
            // has no frames for that id.
            actionFrames = WorkoutCache.currentWorkout()!!.actionFramesMap[exerciseId]!!
            // This must run before setupGuideList, because setupGuideList ends in setupNavigation,
            // which reads index and exerciseList.
            loadExerciseList()
            setupGuideList()
        } else {
            finish()
            // Returning here keeps the action-bar code below from reading the uninitialised
            // lateinit exerciseVo.
            return
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(exerciseVo.name)
    }

    private fun setupGuideList() {
        // Setup the ActionPlayView to show the exercise demo
        setupPlayer()
        findViewById<RecyclerView>(R.id.recyclerGuide).layoutManager = LinearLayoutManager(this)


        // Handle divider
        val dividerItemDecoration =
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.divider)
        dividerItemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.recyclerGuide).addItemDecoration(dividerItemDecoration)

        // Show the exercise followed by its guide tips
        findViewById<RecyclerView>(R.id.recyclerGuide).adapter =
            adapter
        // One binder is registered per row type: the exercise header and each GuideTips entry.
        adapter.register(ExerciseVo::class.java, ExerciseInfoBinder())
        adapter.register(GuideTips::class.java, GuideTipBinder())

        // The list is heterogeneous; an exercise with 3 coach tips gives 4 rows, with the exercise
        // first.
        adapter.items = (
            mutableListOf<Any>().apply {
                add(exerciseVo)
                addAll(exerciseVo.coachTips)
            }
        )
        adapter.notifyDataSetChanged()
        setupNavigation()
    }

    class IdComparator<T> : Comparator< ExerciseVo> {
        override fun compare(o1: ExerciseVo, o2: ExerciseVo): Int {
            return compareValues(o1.id, o2.id)
        }
    }

    /**
     * The factory call is null-safe, so a missing factory leaves the view with a null player.
     */
    private fun setupPlayer() {
        // Set up a player for the actions
        findViewById<ActionPlayView>(R.id.actionPlayView).player =
            WorkoutCache.getPlayerFactory()?.create()
        findViewById<ActionPlayView>(R.id.actionPlayView).setActionFrames(actionFrames)
    }

    private   fun loadExerciseList() {
        workout = WorkoutCache.currentWorkout()!!
        exerciseList = workout!!.exerciseVoMap.values.sortedWith(IdComparator<ExerciseVo>())
        // For example, sorted ids [3, 7, 12] and exercise id 7 give index 1; the exercise came
        // from the same map, so it is present.
        index = exerciseList!!.map{it.id}.indexOf(exerciseVo.id)
    }

    private fun setupNavigation() {
        findViewById<ImageView>(R.id.btnNext).setOnClickListener { view: View ->
            showNextExercise(
                this@ExerciseDetailActivity,
                view
            )
        }
        findViewById<ImageView>(R.id.btnPrev).setOnClickListener { view: View ->
            showPreviousExercise(
                this@ExerciseDetailActivity,
                view
            )
        }


        // With a single exercise, index 0 equals size-1, so both buttons are hidden.
        if (index == 0)
            findViewById<ImageView>(R.id.btnPrev).visibility = View.GONE
        if (index == exerciseList!!.size - 1)
            findViewById<ImageView>(R.id.btnNext).visibility = View.GONE


    }

    companion object {
        /**
         * The index is decremented first and then compared, so stepping from 1 to 0 hides
         * Previous; because Previous is hidden at 0, the index is not stepped below 0 through the
         * UI.
         */
        private fun showPreviousExercise(
            exerciseSetActivity: ExerciseDetailActivity,
            view: View
        ) {
            if (exerciseSetActivity.workout == null) {
                return
            }
            if (--exerciseSetActivity.index == 0)
                exerciseSetActivity.findViewById<ImageView>(R.id.btnPrev).visibility = View.GONE
            // After any backward step, the current item is no longer last, so Next is shown again.
            if (exerciseSetActivity.findViewById<ImageView>(R.id.btnNext).visibility == View.GONE)
                exerciseSetActivity.findViewById<ImageView>(R.id.btnNext).visibility =
                    View.VISIBLE
            exerciseSetActivity.exerciseVo = exerciseSetActivity.exerciseList!!.get(
                exerciseSetActivity.index
            )
            exerciseSetActivity.actionFrames =
                exerciseSetActivity.workout!!.actionFramesMap[exerciseSetActivity.exerciseVo.id]!!
            exerciseSetActivity.refreshContent()
        }

        private fun showNextExercise(exerciseSetActivity: ExerciseDetailActivity, view: View) {
            if (exerciseSetActivity.workout == null) {
                return
            }
            // With 3 exercises, moving from index 1 to 2 hits size-1 and hides Next.
            if (++exerciseSetActivity.index == exerciseSetActivity.exerciseList!!.size - 1) {
                exerciseSetActivity.findViewById<ImageView>(R.id.btnNext).visibility = View.GONE
            }
            if (exerciseSetActivity.findViewById<ImageView>(R.id.btnPrev).visibility == View.GONE) {
                exerciseSetActivity.findViewById<ImageView>(R.id.btnPrev).visibility = View.VISIBLE
            }
            exerciseSetActivity.exerciseVo =
                exerciseSetActivity.exerciseList!!.get(exerciseSetActivity.index)
            exerciseSetActivity.actionFrames =
                exerciseSetActivity.workout!!.actionFramesMap[exerciseSetActivity.exerciseVo.id]!!
            exerciseSetActivity.refreshContent()
        }
    }

    /**
     * This reuses the existing adapter and player, so only the title, frames and rows change in
     * place.
     */
    private fun refreshContent() {
        // Show the current exercise's name as the title
        supportActionBar?.setTitle(exerciseVo.name)

        findViewById<ActionPlayView>(R.id.actionPlayView).play()
        findViewById<ActionPlayView>(R.id.actionPlayView).setActionFrames(actionFrames)
        adapter.items = (
            mutableListOf<Any>().apply {
                add(exerciseVo)
                addAll(exerciseVo.coachTips)
            }
        )
        adapter.notifyDataSetChanged()

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {

            // Unlike AllExerciseActivity, this does not return true, so the item is also passed to
            // super.
            onBackPressed() // Handle the back button click
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops the animation while the screen is not in front.
        findViewById<ActionPlayView>(R.id.actionPlayView).pause()
    }

    override fun onResume() {
        super.onResume()
        // The player is reset on every resume, including the first one after onCreate.
        findViewById<ActionPlayView>(R.id.actionPlayView).reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ActionPlayView>(R.id.actionPlayView).pause()
        job.cancel()
    }
}
