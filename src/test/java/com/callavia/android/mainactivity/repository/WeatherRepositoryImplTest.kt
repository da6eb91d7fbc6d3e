/*
 * Checks WeatherRepositoryImpl against forecasts that the server generates; only counts and
 * relations are asserted, since the times shift with the clock.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.toolbox.Volley
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryImplTest {
    init { newsdesk() }
    private val repository = WeatherRepositoryImpl(Volley.newRequestQueue(RuntimeEnvironment.getApplication()))

    @Test
    fun hourlyForecast() = runBlocking<Unit> {
        assertEquals(48, repository.getHourlyWeather("10001")?.size)
        // An empty zipcode fails the five-digit check, gets a 400 and so null.
        assertNull(repository.getHourlyWeather(""))
    }

    @Test
    fun dailyForecast() = runBlocking<Unit> {
        val days = repository.getDailyWeather("10001")!!
        assertEquals(7, days.size)
        // This holds for every day, because high is always ten above low.
        assertTrue(days.all { it.high > it.low })
    }
}
