/*
 * Chooses which coach tip text to use for the current exercise. resolveTip either returns the
 * given text or hands it to pickRandomTip as the fallback. pickRandomTip keeps the non-advanced
 * tips, draws one at random from those reported as downloaded, and can show a toast with counts
 * when the feature flag is on. The step callbacks are empty in this class.
 */
package app.training

import analytics.AppContextHolder
import android.app.Activity
import android.content.Context
import android.widget.Toast
import app.ui.helpers.BaseTipProvider
import challenge.ChallengeSession
import attribution.FeatureFlags
import exercise.model.ExerciseVo
import exercise.model.GuideTips
import java.util.Random

class TrainingTipProvider(private val dataSource: ChallengeSession) : BaseTipProvider(dataSource) {

    override fun onStepChanged(context: Context, position: Int) {}

    override fun onStepFinished(context: Context, position: Int) {}

    // Picks a random downloaded coach tip, falling back to the given text.
    private fun pickRandomTip(context: Context, fallback: String, exercise: ExerciseVo?): String {
        if (exercise == null) return fallback
        val currentList = exercise.coachTips
        val tipCountMap = HashMap<String, Int>()
        val downloadedTips = mutableListOf<GuideTips>()
        var counter = 0
        var downloadedCount = 0
        var totalCount = 0

        for (tip in currentList) {
            // Null and advanced tips are left out of totalCount and also of the positions in
            // tipCountMap.
            if (tip == null || GuideTips.isAdvanced(tip.type)) continue
            totalCount++
            val filename = tip.tips
            if (isTipDownloaded(context, filename)) {
                downloadedCount++
                downloadedTips.add(tip)
            }
            // Keyed by tip text, so when two tips share a text the later position overwrites the
            // earlier one.
            tipCountMap[tip.tips] = counter
            counter++
        }

        if (downloadedTips.size > 0) {
            val picked = downloadedTips[Random().nextInt(downloadedTips.size)]
            if (FeatureFlags.showDownloadToast && context is Activity) {
                // runOnUiThread makes sure the toast is shown on the activity's UI thread. It runs
                // only when the context is an Activity.
                context.runOnUiThread { showDownloadedToast(context, downloadedCount, totalCount, tipCountMap, picked) }
            }
            return picked.tips
        }
        return fallback
    }

    private fun showDownloadedToast(context: Context, downloaded: Int, total: Int, map: HashMap<String, Int>, tips: GuideTips) {
        val pos = map[tips.tips]
        // The position is shown 1-based: a map value of 2 is shown as [3], and a missing key is
        // shown as null.
        Toast.makeText(context, "已下载$downloaded/$total" + "条教练训话，随机播放第[" + (pos?.plus(1)).toString() + "]条", Toast.LENGTH_LONG).show()
    }

    fun isTipDownloaded(context: Context, name: String): Boolean = false

    override fun resolveTip(useGiven: Boolean, tip: String?): String =
        if (useGiven) tip ?: "" else pickRandomTip(AppContextHolder.context, tip ?: "", dataSource.currentExercise())
}
