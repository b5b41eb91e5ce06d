/*
 * Sends uncaught coroutine exceptions to the owning AndroidScope's handleError; coroutines find it
 * in their context under the CoroutineExceptionHandler key.
 */
package com.google.alpha.actionresource.scope

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ScopeExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val scope: AndroidScope
): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        scope.handleError(exception)
    }

}
