/*
 * Drives widgets under Robolectric as a launcher would. write replaces the preferences file that
 * HomeWidgetProvider reads, and declared reads the manifest's update receivers and their provider
 * XML. place installs one of them in the shadow AppWidgetManager, binds new ids and sends the
 * update, and view returns what the shadow host drew. Data must be written before place or update,
 * since onUpdate reads it only then.
 */
package com.ElteVel.IproConnect

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import es.antonborri.home_widget.HomeWidgetProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser
import kotlin.reflect.KClass

/**
 * The launcher's part, for the tests and the example: it finds the widgets that the manifest
 * declares, places them through AppWidgetManager and sends their receivers the update.
 */
object Launcher {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = AppWidgetManager.getInstance(app)
    private var nextId = 1

    /** Replaces the app's widget data with [values], as the app writes it. */
    fun write(values: Map<String, String>) {
        // clear() first, so keys from an earlier write don't linger; commit() writes at once, so
        // the next update reads the new data.
        val editor = app.getSharedPreferences(HomeWidgetProvider.PREFERENCES, Context.MODE_PRIVATE).edit().clear()
        values.forEach { (key, value) -> editor.putString(key, value) }
        editor.commit()
    }

    /** Each widget receiver of the manifest, with the appwidget-provider info its meta-data names. */
    fun declared(): List<AppWidgetProviderInfo> {
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        return app.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).map {
            val receiver = it.activityInfo
            val xml = app.resources.getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
            // Skips to the first start tag, the appwidget-provider root, where initialLayout is
            // read.
            while (xml.next() != XmlPullParser.START_TAG) continue
            AppWidgetProviderInfo().apply {
                provider = ComponentName(receiver.packageName, receiver.name)
                // Gives 0 if the provider XML has no initialLayout.
                initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0)
            }
        }
    }

    /** Places [count] instances of the declared widget [provider] and updates them; gives their ids. */
    fun place(provider: KClass<*>, count: Int = 1): IntArray {
        val info = declared().single { it.provider.className == provider.java.name }
        shadowOf(manager).addInstalledProvider(info)
        // The counter runs across calls: place with count 2 first gives ids 1 and 2, and the next
        // place gives 3.
        val ids = IntArray(count) { nextId++ }
        ids.forEach { manager.bindAppWidgetIdIfAllowed(it, info.provider) }
        update(provider, ids)
        return ids
    }

    /** Sends the update for [ids] to the one registered receiver of [provider]. */
    fun update(provider: KClass<*>, ids: IntArray) {
        // single throws when the provider has no registered receiver or more than one, failing the
        // caller.
        val receiver = shadowOf(app).registeredReceivers.single { provider.isInstance(it.broadcastReceiver) }
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        // Calls onReceive directly instead of broadcasting, so AppWidgetProvider dispatches to
        // onUpdate for exactly these ids before this returns.
        receiver.broadcastReceiver.onReceive(app, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
    }

    /** The view that the widget host draws for [id]. */
    fun view(id: Int): View = shadowOf(manager).getViewFor(id)

    private const val ANDROID = "http://schemas.android.com/apk/res/android"
}
