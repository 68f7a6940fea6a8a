/*
 * Draws a home-screen widget showing GSM, balance, Wi-Fi and power readings, all read from the
 * SharedPreferences that HomeWidgetProvider passes to onUpdate. For each widget instance it builds
 * one RemoteViews from the signal_state layout and fills in the text fields. It then uses the
 * stored refresh-time text to decide which of two buttons is visible, gives each button its own
 * click intent, and pushes the result to the manager.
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
class HomeWidgetSignal :  HomeWidgetProvider() {
    /**
     * Nothing here reads widgetId, so every instance gets the same content; with IDs 7 and 9, the
     * manager receives two identical layouts.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.signal_state).apply {

                // A key that was never stored comes back as null and is shown as "-", so the
                // widget still renders before any data exists.
                setTextViewText(R.id.gsm_value,  widgetData.getString("gsm_value", null) ?: "-")
                setTextViewText(R.id.balance_value,  widgetData.getString("balance_value", null) ?: "-")
                setTextViewText(R.id.wifi_value,  widgetData.getString("wifi_value", null) ?: "-")
                setTextViewText(R.id.pwr_value,  widgetData.getString("pwr_value", null) ?: "-")
                setTextViewText(R.id.time_refrash,  widgetData.getString("time_refrash", null) ?: "-")
                // While an update is running, the load indicator replaces the refresh button
                if (widgetData.getString("time_refrash", null) .toString() == "идет обновление") {
                    setViewVisibility(R.id.imageButton_refresh, View.GONE)
                    setViewVisibility(R.id.imageButton_load, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.imageButton_refresh, View.VISIBLE)
                    setViewVisibility(R.id.imageButton_load, View.GONE)
                }

                // The two buttons carry different URIs, and that URI is all that tells their taps
                // apart in this code.
                val pendingIntentWithData = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshsignal")
                )
                setOnClickPendingIntent(R.id.imageButton_refresh, pendingIntentWithData)


                val pendingIntentWait = WidgetActions.pendingIntent(
                    context,
                    Uri.parse("homeWidgetExample://refreshwait")
                )
                setOnClickPendingIntent(R.id.imageButton_load, pendingIntentWait)

            }
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    override fun onDisabled(context: Context) {

    }
}
