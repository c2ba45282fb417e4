/*
 * Runs a sync save on a background thread pool and reports back on the main thread.
 * savingDataUsingThreadPool builds a new executor on every call and queues one task. That task
 * configures the shared CreateSyncRequestUsingAsync object, calls createSyncParentObject, then
 * posts a Bundle with MESSAGE and SUCCESS to a Handler on the main looper, which only logs it.
 */
package com.dalnobex.event.annotations

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.dalnobex.event.networking.request.sync.CreateSyncRequestUsingAsync
import com.dalnobex.event.networking.response.syncresponse.response.SyncInnerObject
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class CreateSyncRequest() {

    private val KEEP_ALIVE_TIME = 1000
    private val KEEP_ALIVE_TIME_UNIT: TimeUnit = TimeUnit.MILLISECONDS
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()

    fun savingDataUsingThreadPool(
        response: List<SyncInnerObject>, editionId: Int, isReload: Boolean,
        desiredTimeZone: String = "Asia/Dubai"
    ) {
        // With an unbounded LinkedBlockingDeque, extra tasks wait in the queue instead of adding
        // threads beyond the core count. For example, 4 cores gives 9 core threads.
        var threadPoolExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
            NUMBER_OF_CORES + 5,
            NUMBER_OF_CORES + 8,
            KEEP_ALIVE_TIME.toLong(),
            KEEP_ALIVE_TIME_UNIT,
            LinkedBlockingDeque<Runnable>()
        )

        // Returning false means the message is not marked handled, so the Handler's own
        // handleMessage still sees it.
        var handler: Handler? = Handler(Looper.getMainLooper()) { msg ->
            val bundle: Bundle = msg.data
            var message: String? = bundle.getString("MESSAGE")
            val success = bundle.getBoolean("SUCCESS")

            Log.d("All Process Done", message.toString())

            false
        }

        threadPoolExecutor.execute(Runnable {
            val message: Message? = handler?.obtainMessage()

            Log.d("SyncApiAsync", "Async Class Do In Background")
            // This is a single shared object, so these setters change state that any other caller
            // also sees. They must all run before createSyncParentObject reads them.
            val asyncObj: CreateSyncRequestUsingAsync = CreateSyncRequestUsingAsync
            asyncObj.setToken("token")
            asyncObj.setEditionID(editionId)
            asyncObj.setCpdFor(-1)
            asyncObj.setLoggedIn(false)
            asyncObj.createSyncParentObject(asyncObj.getSyncArray())


            val bundle = Bundle()
            bundle.putString("MESSAGE", "Saved")
            bundle.putBoolean("SUCCESS", true)
            message?.data = bundle
            handler?.sendMessage(message!!)
        })
        // The queued task still runs; the pool's threads end once it is done.
        threadPoolExecutor.shutdown()
    }
}
