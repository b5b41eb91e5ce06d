/*
 * Checks awaitInternal, which suspends on a Play services Task. A task that has already finished
 * gives its result at once. A pending task resumes the coroutine when it completes and either
 * returns the result or throws the task's exception. runBlocking runs one event loop on the test
 * thread, so yield() lets the async block start and suspend before the task is completed.
 */
package app.tasks

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskAwaiterTest {

    @Test
    fun finishedAndLaterTasksGiveTheirResult() = runBlocking {
        assertEquals(5, awaitInternal(Tasks.forResult(5)))

        val source = TaskCompletionSource<String>()
        val waiting = async { awaitInternal(source.task) }
        // Without this yield the async body might not run until after setResult, and the path that
        // resumes on later completion would go unexercised.
        yield()
        source.setResult("done")
        assertEquals("done", waiting.await())
    }

    @Test
    fun failedTaskThrowsItsException() = runBlocking {
        val source = TaskCompletionSource<String>()
        // runCatching turns the exception awaitInternal throws into a Result, so it can be
        // inspected after await.
        val waiting = async { runCatching { awaitInternal(source.task) } }
        yield()
        source.setException(IllegalStateException("offline"))
        // If no exception came back, the test fails here rather than at the message check.
        val error = waiting.await().exceptionOrNull() ?: return@runBlocking fail("no exception")
        assertEquals("offline", error.message)
    }
}
