/*
 * Stand-in for HomeWidgetProvider of the home_widget Flutter plugin, which no reachable registry
 * serves. It holds only what this project's widgets use: the app's widget data, one
 * SharedPreferences file, handed to each provider's onUpdate.
 */
package es.antonborri.home_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class HomeWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val widgetData = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        onUpdate(context, appWidgetManager, appWidgetIds, widgetData)
    }

    abstract fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    )

    companion object {
        /** The SharedPreferences file that the app writes its widget data to. */
        const val PREFERENCES = "HomeWidgetPreferences"
    }
}
