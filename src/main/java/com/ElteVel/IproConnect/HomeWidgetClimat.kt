/*
 * Renders the climate widget for every placed instance by filling the climat layout's texts from
 * the stored widget data, with "-" for a key never written, and by toggling rows and buttons on
 * exact stored values. Both buttons get broadcast PendingIntents from WidgetActions, told apart
 * only by their URI. The finished views go to AppWidgetManager one id at a time. The data must be
 * written before the update arrives, because values are read only inside onUpdate.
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
class HomeWidgetClimat :  HomeWidgetProvider() {
    /**
     * Every value is read fresh on each call, so a change to widgetData appears only after the
     * next update broadcast for these ids.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // All instances are built from the same widgetData, so they always show identical values.
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.climat).apply {
                // getString gives null for a key never written, and the elvis turns that into "-",
                // so a widget placed before any data arrives shows dashes, not blank texts.
                setTextViewText(R.id.set_value,  widgetData.getString("set_value", null) ?: "-")
                setTextViewText(R.id.water_value,  widgetData.getString("water_value", null) ?: "-")

                setTextViewText(R.id.name_water,  widgetData.getString("name_water", null) ?: "-")
                // The water row follows the reading, not its name: a stored "-" hides it, while a
                // missing key gives "null" and keeps it shown.
                if (widgetData.getString("water_value", null) .toString() == "-") {
                    // GONE rather than INVISIBLE, so the hidden row gives up its space in the
                    // layout.
                    setViewVisibility(R.id.widget_water, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_water, View.VISIBLE)
                }

                setTextViewText(R.id.real_value,  widgetData.getString("real_value", null) ?: "-")
                setTextViewText(R.id.state_value,  widgetData.getString("state_value", null) ?: "-")
                // This text is also the update flag, so the writer must store exactly the
                // in-progress text for the load indicator to appear.
                setTextViewText(R.id.time_refrash,  widgetData.getString("time_refrash", null) ?: "-")
                // While an update is running, the load indicator replaces the refresh button
                if (widgetData.getString("time_refrash", null) .toString() == "идет обновление") {
                    setViewVisibility(R.id.imageButton_refresh, View.GONE)
                    setViewVisibility(R.id.imageButton_load, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.imageButton_refresh, View.VISIBLE)
                    setViewVisibility(R.id.imageButton_load, View.GONE)
                }
                // The refreshclimat URI tells this widget's refresh apart from the shared
                // refreshwait tap on the load button.
                val pendingIntentWithData = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshclimat")
                )
                // Set again on every update, because each rebuilt RemoteViews replaces the
                // previous one and would otherwise lose the click.
                setOnClickPendingIntent(R.id.imageButton_refresh, pendingIntentWithData)

                val pendingIntentWait = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshwait")
                )
                setOnClickPendingIntent(R.id.imageButton_load, pendingIntentWait)
                setTextViewText(R.id.nameObject_1,  widgetData.getString("nameObject_1", null) ?: "-")

                // A missing key keeps the block visible, because toString() on null gives "null",
                // not "-".
                if (widgetData.getString("nameObject_1", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_Object1, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_Object1, View.VISIBLE)
                }
            }
            // This replaces the instance's whole previous RemoteViews, which is why every
            // visibility above is set in both branches rather than only when hiding.
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * Left empty; the stored climate values remain after the last instance is removed.
     */
    override fun onDisabled(context: Context) {

    }
}
