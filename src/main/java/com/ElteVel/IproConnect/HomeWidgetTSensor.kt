/*
 * Draws a temperature widget showing three sensor readings, their names and an object name, all
 * taken from the SharedPreferences given by HomeWidgetProvider. For each widget instance it fills
 * the example_layout texts and swaps the refresh and load buttons based on the refresh-time text.
 * It attaches click intents carrying a temperature-specific refresh URI and the shared wait URI,
 * then hides every row whose name value is "-". RemoteViews only records these calls, so setting
 * visibility after the texts causes no conflict, and the finished views are pushed once per ID.
 */
package com.ElteVel.IproConnect

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import es.antonborri.home_widget.HomeWidgetProvider

import widget.WidgetActions

/**
 * Implementation of App Widget functionality.
 */
class HomeWidgetTSensor :  HomeWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // No call reads widgetId, so all instances of this widget receive identical content.
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.example_layout).apply {
                // Readings and names use separate keys, so a reading can appear while its name is
                // "-", or the other way round.
                setTextViewText(R.id.temper11,  widgetData.getString("temper11", null) ?: "-")
                setTextViewText(R.id.temper12,  widgetData.getString("temper12", null) ?: "-")
                setTextViewText(R.id.temperRF11,  widgetData.getString("temperRF11", null) ?: "-")
                setTextViewText(R.id.name_temper11,  widgetData.getString("name_temper11", null) ?: "-")
                setTextViewText(R.id.name_temper12,  widgetData.getString("name_temper12", null) ?: "-")
                setTextViewText(R.id.name_temperRF11,  widgetData.getString("name_temperRF11", null) ?: "-")
                setTextViewText(R.id.time_refrash,  widgetData.getString("time_refrash", null) ?: "-")
                // While an update is running, the load indicator replaces the refresh button
                if (widgetData.getString("time_refrash", null) .toString() == "идет обновление") {
                    setViewVisibility(R.id.imageButton_refresh, View.GONE)
                    setViewVisibility(R.id.imageButton_load, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.imageButton_refresh, View.VISIBLE)
                    setViewVisibility(R.id.imageButton_load, View.GONE)
                }


                // This refresh URI differs from the other widgets' refresh URIs, while the wait
                // URI below is the same in all three widgets.
                val pendingIntentWithData = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshtsensor")
                )
                setOnClickPendingIntent(R.id.imageButton_refresh, pendingIntentWithData)

                val pendingIntentWait = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshwait")
                )
                setOnClickPendingIntent(R.id.imageButton_load, pendingIntentWait)
                // The object title falls back to "-" when the key is absent, just like the
                // readings.
                setTextViewText(R.id.nameObject_1,  widgetData.getString("nameObject_1", null) ?: "-")

                // Visibility depends on the name key, not the reading. A stored "-" hides the
                // block even if a reading exists, while a missing key becomes "null", fails the
                // match and leaves the block visible with "-" as its text.
                if (widgetData.getString("nameObject_1", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_Object1, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_Object1, View.VISIBLE)
                }
                if (widgetData.getString("name_temper11", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_temper11, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_temper11, View.VISIBLE)
                }
                if (widgetData.getString("name_temper12", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_temper12, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_temper12, View.VISIBLE)
                }
                if (widgetData.getString("name_temperRF11", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_temperRF11, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_temperRF11, View.VISIBLE)
                }
            }
            // Changes reach the widget on screen only through this call, once for each ID.
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    override fun onDisabled(context: Context) {

    }
}
