/*
 * Builds the broadcast that a widget button fires, sent to the app's own package with the tapped
 * URI as its data.
 */
package widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Click actions of the widgets' buttons: each tap broadcasts its URI to the app.
 */
object WidgetActions {
    /**
     * The URI is the intent's data, so every URI gets a PendingIntent of its own.
     */
    fun pendingIntent(context: Context, uri: Uri): PendingIntent {
        val intent = Intent().setPackage(context.packageName).setData(uri)
        // Request code 0 is shared by all buttons, so only the data URI keeps their intents apart.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
