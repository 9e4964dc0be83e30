/*
 * Tracks the car connection state by querying the androidx.car.app.connection content provider.
 * startListening adds a listener, registers for the update broadcast and runs one initial query,
 * and each later broadcast triggers a new query. Queries run asynchronously through an
 * AsyncQueryHandler. Its onQueryComplete reads the first row and tells every registered listener
 * either the connection type or why no state was found. stopListening removes the listener and
 * unregisters the receiver.
 */
package ru.yandex.yx_platform_api

import android.content.AsyncQueryHandler
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri

internal class CarConnectionManager(private val context: Context) {
    private val receiver = CarConnectionReceiver()
    /**
     * AsyncQueryHandler is a Handler, so onQueryComplete runs on the Looper of the thread that
     * built this manager.
     */
    private val queryHandler = CarConnectionQueryHandler(context.contentResolver)

    private fun queryConnectionState() {
        queryHandler.startQuery(QUERY_TOKEN, null, CAR_CONNECTION_URI, arrayOf(CAR_CONNECTION_TYPE_PROJ), null, null, null)
    }

    fun startListening(listener: CarConnectionListener) {

        // The listener is added before the first query is issued so that the query's result
        // reaches it.
        queryHandler.addListener(listener)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The receiver is exported so the update broadcast can arrive from outside this app;
            // RECEIVER_EXPORTED exists from API 33.
            context.registerReceiver(receiver, IntentFilter(ACTION_CAR_CONNECTION_UPDATED), Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(ACTION_CAR_CONNECTION_UPDATED))
        }
        queryConnectionState()
    }

    fun stopListening(listener: CarConnectionListener) {
        queryHandler.removeListener(listener)
        context.unregisterReceiver(receiver)
    }

    inner class CarConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            queryConnectionState()
        }
    }

    class CarConnectionQueryHandler(contentResolver: ContentResolver) : AsyncQueryHandler(contentResolver) {
        /**
         * Insertion-ordered set: adding a listener twice keeps one entry, and notifications follow
         * the order in which listeners were added.
         */
        private val listeners = LinkedHashSet<CarConnectionListener>()

        private fun notifyConnectionState(state: Int) {
            for (listener in listeners) {
                listener.onEvent(ConnectionEvent.ConnectionState(state))
            }
        }

        private fun notifyMissingState(reason: String) {
            for (listener in listeners) {
                listener.onEvent(ConnectionEvent.MissingState(reason))
            }
        }

        fun addListener(listener: CarConnectionListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: CarConnectionListener) {
            listeners.remove(listener)
        }

        override fun onQueryComplete(token: Int, cookie: Any?, cursor: Cursor?) {
            // Results tagged with any other token are ignored.
            if (token != QUERY_TOKEN) {
                return
            }

            if (cursor == null) {
                notifyMissingState("Null response from content provider when checking connection to the car")
                return
            }

            // Closed on each way out.
            cursor.use {
                val typeIndex = cursor.getColumnIndex(CAR_CONNECTION_TYPE_PROJ)

                // getColumnIndex returns -1 when the provider omits the CarConnectionState column.
                if (typeIndex < 0) {
                    notifyMissingState("Connection to car response is missing the connection type")
                    return
                }

                try {
                    // Only the first row is read; a cursor with no rows is reported as missing
                    // state.
                    if (!cursor.moveToNext()) {
                        notifyMissingState("Connection to car response is empty")
                        return
                    }
                } catch (e: RuntimeException) {
                    notifyMissingState(e.toString())
                    return
                }

                val connectionType = cursor.getInt(typeIndex)
                // For example, a row with CarConnectionState 2 reaches each listener as
                // ConnectionState(2).
                notifyConnectionState(connectionType)
            }
        }
    }

    companion object {
        private val CAR_CONNECTION_URI = Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("androidx.car.app.connection")
            .build()
        private const val CAR_CONNECTION_TYPE_PROJ = "CarConnectionState"

        private const val ACTION_CAR_CONNECTION_UPDATED =
            "androidx.car.app.connection.action.CAR_CONNECTION_UPDATED"
        /**
         * Tag passed to startQuery and checked again in onQueryComplete.
         */
        private const val QUERY_TOKEN = 42
    }

}
