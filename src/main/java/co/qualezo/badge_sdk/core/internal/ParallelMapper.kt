/*
 * Runs an asynchronous map function on every list element at once, with a fixed thread pool sized
 * to the list, and blocks the caller until every element has reported back. Mapped values are
 * collected in completion order, not input order. The whole map either succeeds with all mapped
 * values or fails through a single failure call.
 */
package co.qualezo.badge_sdk.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

object ParallelMapper {
    fun <T> mapParallel(array: List<T>,
                        mapFunction: (value: T,
                                      success: (mapped: T) -> Unit,
                                      failure: () -> Unit) -> Unit,
                        success: (resultArray: List<T>) -> Unit,
                        failure: () -> Unit) {
        if (array.isEmpty()) {
            success(listOf())
            return
        }

        val dispatcher = Executors.newFixedThreadPool(array.size).asCoroutineDispatcher()
        // Each element must call exactly one of its two callbacks, exactly once, or await below
        // either never returns or returns before all elements finish.
        val latch = CountDownLatch(array.size)
        // Callbacks add from several pool threads at once.
        val result: MutableList<T> = Collections.synchronizedList(mutableListOf())
        var isError = false

        array.forEach {
            CoroutineScope(dispatcher).launch {
                mapFunction(it, { mapped: T ->
                    result.add(mapped)
                    latch.countDown()
                }, {
                    isError = true
                    latch.countDown()
                })
            }
        }

        latch.await()
        dispatcher.close()
        // If any element failed, only failure is called, even though other elements may have
        // produced mapped values.
        if (!isError) {
            success(result)
        } else{
            failure()
        }
    }
}
