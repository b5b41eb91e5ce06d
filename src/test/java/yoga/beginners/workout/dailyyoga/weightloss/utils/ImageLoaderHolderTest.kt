package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ImageLoaderHolderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val lateStarted = CountDownLatch(1)
    private val lateAnswer = CountDownLatch(1)
    private val lateDone = CountDownLatch(1)
    private val newerAnswer = CountDownLatch(1)

    /** Image addresses here are answered by the test: one ending in "late" fails when the test says, the rest at the end. */
    private inner class Server : ModelLoader<String, InputStream>, ModelLoaderFactory<String, InputStream> {
        override fun handles(model: String) = true
        override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), object : DataFetcher<InputStream> {
                override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
                    val late = model.endsWith("late")
                    if (late) lateStarted.countDown()
                    (if (late) lateAnswer else newerAnswer).await()
                    callback.onLoadFailed(IOException("offline"))
                    if (late) lateDone.countDown()
                }
                override fun cleanup() {}
                override fun cancel() {}
                override fun getDataClass() = InputStream::class.java
                override fun getDataSource() = DataSource.REMOTE
            })
        override fun build(multiFactory: MultiModelLoaderFactory) = this
        override fun teardown() {}
    }

    @Before
    fun startGlide() {
        Glide.tearDown()
        Glide.get(context).registry.replace(String::class.java, InputStream::class.java, Server())
    }

    @After
    fun stopGlide() {
        lateAnswer.countDown()
        newerAnswer.countDown()
        Glide.tearDown()
    }

    @Test
    fun anEarlierLoadThatEndsLateDoesNotOverwriteTheNewerOneInTheSameView() {
        val view = ImageView(context).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }
        ImageLoaderHolder.load(context, "late", android.R.color.black, view)
        waitFor { lateStarted.count == 0L }

        // The view is reused, as in a scrolling list, before the first load has ended.
        ImageLoaderHolder.load(context, "newer", android.R.color.white, view)
        lateAnswer.countDown()
        waitFor { lateDone.count == 0L }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Color.WHITE, (view.drawable as ColorDrawable).color)
    }
}
