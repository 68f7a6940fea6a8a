/*
 * Combines the temperature and signal widgets into one term_signal layout, which also shows set,
 * real, state and water values. For each widget instance it fills every text from the
 * SharedPreferences given by HomeWidgetProvider and shows the water block only when a water value
 * is stored. It swaps the refresh and load buttons based on the refresh-time text and hides
 * sections whose controlling key holds "-". The refresh button carries a URI distinct from those
 * of the signal-only and temperature-only widgets, and the load button shares the wait URI with
 * them.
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
class HomeWidgetTermSignal :  HomeWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // widgetId is used only for the final update, so every instance shows the same data.
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.term_signal).apply {
                // Any key that was never stored displays as "-" instead of leaving the field
                // empty.
                setTextViewText(R.id.temper11,  widgetData.getString("temper11", null) ?: "-")
                setTextViewText(R.id.temper12,  widgetData.getString("temper12", null) ?: "-")
                setTextViewText(R.id.temperRF11,  widgetData.getString("temperRF11", null) ?: "-")
                setTextViewText(R.id.name_temper11,  widgetData.getString("name_temper11", null) ?: "-")
                setTextViewText(R.id.name_temper12,  widgetData.getString("name_temper12", null) ?: "-")
                setTextViewText(R.id.name_temperRF11,  widgetData.getString("name_temperRF11", null) ?: "-")
                setTextViewText(R.id.gsm_value,  widgetData.getString("gsm_value", null) ?: "-")
                setTextViewText(R.id.balance_value,  widgetData.getString("balance_value", null) ?: "-")
                setTextViewText(R.id.wifi_value,  widgetData.getString("wifi_value", null) ?: "-")
                setTextViewText(R.id.pwr_value,  widgetData.getString("pwr_value", null) ?: "-")
                setTextViewText(R.id.set_value,  widgetData.getString("set_value", null) ?: "-")

                setTextViewText(R.id.real_value,  widgetData.getString("real_value", null) ?:"-")
                setTextViewText(R.id.state_value,  widgetData.getString("state_value", null) ?: "-")
                setTextViewText(R.id.set_value,  widgetData.getString("set_value", null) ?: "-")
                setTextViewText(R.id.water_value,  widgetData.getString("water_value", null) ?: "-")

                // Unlike the temperature rows, the water block depends on its value rather than
                // its name: storing "-" as water_value hides the block even when name_water is
                // set.
                setTextViewText(R.id.name_water,  widgetData.getString("name_water", null) ?: "-")
                // A missing water_value becomes "null", which does not equal "-", so the block
                // stays visible and shows "-".
                if (widgetData.getString("water_value", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_water, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_water, View.VISIBLE)
                }


                setTextViewText(R.id.real_value,  widgetData.getString("real_value", null) ?: "-")
                setTextViewText(R.id.state_value,  widgetData.getString("state_value", null) ?: "-")
                setTextViewText(R.id.time_refrash,  widgetData.getString("time_refrash", null) ?: "-")
                // While an update is running, the load indicator replaces the refresh button
                if (widgetData.getString("time_refrash", null) .toString() == "идет обновление") {
                    setViewVisibility(R.id.imageButton_refresh, View.GONE)
                    setViewVisibility(R.id.imageButton_load, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.imageButton_refresh, View.VISIBLE)
                    setViewVisibility(R.id.imageButton_load, View.GONE)
                }
                // This URI is specific to this combined widget, so a tap on its refresh button can
                // be told apart from taps in the other two widgets.
                val pendingIntentWithData = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshtermsignal")
                )
                setOnClickPendingIntent(R.id.imageButton_refresh, pendingIntentWithData)

                // Tapping the load indicator sends the same wait URI as in the other widgets.
                val pendingIntentWait = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshwait")
                )
                setOnClickPendingIntent(R.id.imageButton_load, pendingIntentWait)
                setTextViewText(R.id.nameObject_1,  widgetData.getString("nameObject_1", null) ?: "-")

                // All three object blocks below depend on nameObject_1, so storing "-" under that
                // single key hides all of them together.
                if (widgetData.getString("nameObject_1", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_Object1, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_Object1, View.VISIBLE)
                }
                if (widgetData.getString("nameObject_1", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_Object2, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_Object2, View.VISIBLE)
                }
                if (widgetData.getString("nameObject_1", null) .toString() == "-") {
                    setViewVisibility(R.id.widget_Object3, View.GONE)
                } else {
                    setViewVisibility(R.id.widget_Object3, View.VISIBLE)
                }
                // Temperature rows hide based on their name keys; a name that was never stored
                // becomes "null" and leaves the row visible.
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
            // The finished views are sent to the host only here; none of the earlier calls in the
            // block change what is on screen.
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    override fun onDisabled(context: Context) {

    }
}
