/*
 * Runs coroutines on the given dispatcher under a SupervisorJob, so one failed child does not
 * cancel its siblings, and cancels the whole scope when the optional lifecycle owner is destroyed.
 * Uncaught exceptions reach ScopeExceptionHandler, which calls back into handleError; that uses
 * errorHandler if set and logError otherwise. Each launch through this class also passes its
 * completion cause to notifyFailure. The init block must build the handler before scopeContext,
 * since the context includes it.
 */
package com.google.alpha.actionresource.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class AndroidScope(
    owner: LifecycleOwner?,
    dispatcher: CoroutineDispatcher
) : CoroutineScope {
    private val dispatcher: CoroutineDispatcher

    private var errorHandler: ((AndroidScope, Throwable) -> Unit)? = null

    private var failureHandler: ((AndroidScope, Throwable?) -> Unit)? = null

    private val exceptionHandler: ScopeExceptionHandler

    private val scopeContext: CoroutineContext

    override val coroutineContext: CoroutineContext
        get() = scopeContext

    private fun reportFailure(scope: AndroidScope, e: Throwable?) {
        scope.notifyFailure(e)
    }

    internal open fun handleError(e: Throwable) {
        // A set errorHandler returns Unit, which is not null, so logError runs only when
        // errorHandler is null.
        errorHandler?.invoke(this, e) ?: logError(e)
    }

    protected open fun notifyFailure(e: Throwable?) {
        failureHandler?.invoke(this, e)
    }

    open fun logError(e: Throwable) {
        e.printStackTrace()
    }

    open fun launch(block: suspend CoroutineScope.() -> Unit): AndroidScope {
        // The explicit context argument selects the CoroutineScope.launch extension, not this
        // overload, so this does not recurse.
        val schedule = launch(EmptyCoroutineContext, block = block)
        // The cause is null on normal completion, so notifyFailure runs for every launched job,
        // successful ones included.
        schedule.invokeOnCompletion {
            reportFailure(this, it)
        }
        return this
    }

    init {
        this.dispatcher = dispatcher
        // Cancels the scope once the owner is destroyed
        owner?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun cancelJob() {
                // Cancelling the scope cancels its SupervisorJob and every child; later launches
                // start already cancelled.
                this@AndroidScope.cancel()
            }
        })
        exceptionHandler = ScopeExceptionHandler(CoroutineExceptionHandler.Key, this)
        scopeContext = dispatcher.plus(exceptionHandler).plus(SupervisorJob())
    }
}
