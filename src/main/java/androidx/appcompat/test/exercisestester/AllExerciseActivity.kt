/*
 * Lists every exercise of the cached current workout in a RecyclerView, sorted by id, and opens
 * ExerciseDetailActivity for the tapped one. onCreate builds the list view and then calls
 * loadExercises. loadExercises reads WorkoutCache, creates the item binder, registers it with both
 * the lifecycle and the adapter, and fills the items. The coroutine Job is created in onCreate and
 * cancelled in onDestroy, so the scope lives on the main dispatcher for the activity's lifetime.
 */
package androidx.appcompat.test.exercisestester

import com.drakeet.multitype.MultiTypeAdapter

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.avo.WorkoutVo

import exercise.model.ExerciseVo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import cache.WorkoutCache
import tester.ItemClickListener

import yoga.beginners.workout.dailyyoga.weightloss.R

class AllExerciseActivity : AppCompatActivity(), CoroutineScope {


    /**
     * Stays null when no workout is cached; otherwise it serves as both the ExerciseVo view binder
     * and a lifecycle observer.
     */
    private var initializer: ExerciseItemBinder? = null
    private var workout:   WorkoutVo? = null

    /**
     * This reads the lateinit job, so it must not be used before onCreate assigns it, or it throws
     * UninitializedPropertyAccessException.
     */
    override val coroutineContext: kotlin.coroutines.CoroutineContext
        get() = Dispatchers.Main + job

    private val adapter: MultiTypeAdapter = MultiTypeAdapter()
    private lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        setContentView(R.layout.activity_all_exercise)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("All Exercise")
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider)
        // The divider drawable must resolve; the !! throws NullPointerException if getDrawable
        // returns null.
        dividerItemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        loadExercises()
    }


    private fun loadExercises() {

        val workoutVo = WorkoutCache.currentWorkout()
        // On a null workout this shows a toast and returns from loadExercises entirely, leaving
        // the list empty and initializer null.
        workout = workoutVo ?: run {
            Toast.makeText(this@AllExerciseActivity, "No exercise data found", Toast.LENGTH_LONG).show()
            return
        }


        initializer = ExerciseItemBinder(workout!!, object :
            ItemClickListener<ExerciseVo> {
            override fun onItemClick(item: ExerciseVo) {
                openExerciseDetail(item)
            }
        })
        // addObserver accepts only a LifecycleObserver, so ExerciseItemBinder must implement one.
        lifecycle.addObserver(initializer!!)
        adapter.register(ExerciseVo::class.java, initializer!!)

        // Sorts by ascending id, for example ids 12, 3, 7 become 3, 7, 12; ExerciseDetailActivity
        // builds the same order for its previous and next navigation.
        adapter.items = workout!!.exerciseVoMap.values.sortedWith(IdComparator<ExerciseVo>()).toMutableList()
        adapter.notifyDataSetChanged()
    }

    class IdComparator<T> : Comparator<ExerciseVo> {
        override fun compare(o1: ExerciseVo, o2: ExerciseVo): Int {
            return compareValues(o1.id, o2.id)
        }
    }

    private fun openExerciseDetail(exercise: ExerciseVo) {
        val intent = Intent(this@AllExerciseActivity, ExerciseDetailActivity::class.java)
        // The key must match the getIntExtra call in ExerciseDetailActivity, which finishes
        // immediately when it receives the default -1.
        intent.putExtra("extra_exercise_id", exercise.id)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutines launched in this scope, so none outlive the activity.
        job.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {

            // The Up arrow behaves like Back, and returning true consumes the event.
            onBackPressed() // Handle the back button click
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
