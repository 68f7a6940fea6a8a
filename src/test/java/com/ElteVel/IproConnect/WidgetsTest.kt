/*
 * Checks all four widget providers through Launcher. Readings must appear in views whose ids match
 * their keys, and each refresh button must send its own URI while the load button sends
 * refreshwait. Every placed instance must be redrawn on update, a "-" must hide its rows and
 * blocks, and the in-progress text must swap the buttons. Each test writes the data before placing
 * or updating, because providers read it only then.
 */
package com.ElteVel.IproConnect

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each provider with the URI host its refresh button must send; the keys are also the exact
     * set of providers the manifest must declare.
     */
    private val requests = mapOf(
        HomeWidgetSignal::class to "refreshsignal",
        HomeWidgetTSensor::class to "refreshtsensor",
        HomeWidgetClimat::class to "refreshclimat",
        HomeWidgetTermSignal::class to "refreshtermsignal"
    )
    /**
     * Shared by all widgets, so it is added to each reading set whose widget shows it.
     */
    private val time = mapOf("time_refrash" to "16.12 12:00")
    private val signal = mapOf(
        "gsm_value" to "-71 dBm", "balance_value" to "120 р", "wifi_value" to "Wi-Fi", "pwr_value" to "220 В"
    ) + time
    private val sensor = mapOf(
        "nameObject_1" to "Дача", "name_temper11" to "Дом", "temper11" to "21.5",
        "name_temper12" to "Улица", "temper12" to "-3.0", "name_temperRF11" to "Баня", "temperRF11" to "40"
    )
    private val climate = mapOf(
        "set_value" to "22", "real_value" to "21", "state_value" to "нагрев", "name_water" to "Вода", "water_value" to "45"
    )

    /**
     * write replaces all stored data, so each placement sees only the given keys.
     */
    private fun placed(provider: KClass<*>, data: Map<String, String>): View {
        Launcher.write(data)
        return Launcher.view(Launcher.place(provider).single())
    }

    /**
     * Resolves the id by name at run time; a name missing from the layout gives id 0 and
     * requireViewById throws, failing the test.
     */
    private fun <T : View> View.find(name: String): T = requireViewById(app.resources.getIdentifier(name, "id", app.packageName))
    private fun View.text(name: String) = find<TextView>(name).text.toString()
    private fun View.shown(name: String) = find<View>(name).visibility == View.VISIBLE

    /** Each key of [data] names the view that shows its value. */
    private fun assertShows(data: Map<String, String>, view: View) = data.forEach { (key, value) -> assertEquals(key, value, view.text(key)) }

    @Test
    fun signalWidgetShowsItsReadings() = assertShows(signal, placed(HomeWidgetSignal::class, signal))

    @Test
    fun temperatureWidgetShowsItsReadings() = assertShows(sensor + time, placed(HomeWidgetTSensor::class, sensor + time))

    @Test
    fun climateWidgetShowsItsReadings() = assertShows(climate + time, placed(HomeWidgetClimat::class, climate + time))

    @Test
    fun combinedWidgetShowsAllReadings() {
        val view = placed(HomeWidgetTermSignal::class, signal + sensor + climate)
        assertShows(signal + sensor + climate, view)
        // None of the written values is "-", so all five rows and blocks must be shown.
        listOf("widget_Object1", "widget_Object2", "widget_Object3", "widget_temper11", "widget_water").forEach {
            assertTrue(it, view.shown(it))
        }
    }

    @Test
    fun eachRefreshButtonSendsItsOwnRequestAndTheLoadIndicatorWaits() {
        requests.forEach { (provider, request) ->
            val view = placed(provider, time)
            view.find<View>("imageButton_refresh").performClick()
            // The newest broadcast is the one this click just sent through its PendingIntent.
            val sent = shadowOf(app).broadcastIntents.last()
            assertEquals("homeWidgetExample://$request", sent.dataString)
            // The intent must target the app's own package, as WidgetActions sets it.
            assertEquals(app.packageName, sent.`package`)
            view.find<View>("imageButton_load").performClick()
            assertEquals("homeWidgetExample://refreshwait", shadowOf(app).broadcastIntents.last().dataString)
        }
    }

    @Test
    fun eachWidgetIsDeclaredAndEveryPlacedInstanceIsRedrawnOnUpdate() {
        val declared = Launcher.declared()
        assertEquals(requests.keys.map { it.java.name }.toSet(), declared.map { it.provider.className }.toSet())
        requests.keys.forEach { provider ->
            Launcher.write(time)
            // Two instances, with the data changed between placing and updating, show that every
            // id is rebuilt from the new data, not only the first.
            val ids = Launcher.place(provider, 2)
            Launcher.write(mapOf("time_refrash" to "16.12 12:05"))
            Launcher.update(provider, ids)
            val layout = declared.single { it.provider.className == provider.java.name }.initialLayout
            ids.map(Launcher::view).forEach {
                // Ties the drawn view to the layout that the manifest's provider XML names.
                assertEquals(layout, it.sourceLayoutResId)
                assertEquals("16.12 12:05", it.text("time_refrash"))
            }
        }
    }

    @Test
    fun dashHidesItsRowOrBlockWhileAMissingKeyShowsDashAndKeepsIt() {
        val hidden = mapOf(
            HomeWidgetTSensor::class to listOf("widget_Object1", "widget_temper11"),
            HomeWidgetClimat::class to listOf("widget_Object1", "widget_water"),
            HomeWidgetTermSignal::class to listOf("widget_Object1", "widget_Object2", "widget_Object3", "widget_temper11", "widget_water")
        )
        hidden.forEach { (provider, rows) ->
            Launcher.write(mapOf("nameObject_1" to "-", "name_temper11" to "-", "water_value" to "-"))
            val id = Launcher.place(provider).single()
            val view = Launcher.view(id)
            rows.forEach { assertFalse(it, view.shown(it)) }
            // The climate widget has no temper12 row, so only the other widgets check the
            // missing-key case.
            if (provider != HomeWidgetClimat::class) {
                assertTrue(view.shown("widget_temper12"))
                assertEquals("-", view.text("name_temper12"))
            }
            // Real values on the same id must bring the rows back, which proves the else branches
            // set VISIBLE again.
            Launcher.write(sensor + climate)
            Launcher.update(provider, intArrayOf(id))
            rows.forEach { assertTrue(it, view.shown(it)) }
        }
    }

    @Test
    fun updateInProgressSwapsTheRefreshButtonForTheLoadIndicator() {
        requests.keys.forEach { provider ->
            Launcher.write(mapOf("time_refrash" to "идет обновление"))
            val id = Launcher.place(provider).single()
            val view = Launcher.view(id)
            assertFalse(view.shown("imageButton_refresh"))
            assertTrue(view.shown("imageButton_load"))
            Launcher.write(time)
            // An ordinary time text must restore the refresh button and hide the load indicator on
            // the same instance.
            Launcher.update(provider, intArrayOf(id))
            assertTrue(view.shown("imageButton_refresh"))
            assertFalse(view.shown("imageButton_load"))
        }
    }
}
