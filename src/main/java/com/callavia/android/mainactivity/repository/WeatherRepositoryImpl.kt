/*
 * Fetches hourly and daily forecasts for a zipcode from the newsdesk weather forecast endpoint.
 * Each call suspends until the listener passed with the VolleyGetRequest resumes it with a typed
 * list. The two methods differ only in their query parameters and result type, and share no state.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.newsdeskUrl
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
) : WeatherRepository {

    private val baseUrl = "$newsdeskUrl/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String) = suspendCoroutine<List<HourlyWeather>?> { continuation ->
        val listener = Response.Listener<List<HourlyWeather>?> { response -> continuation.resume(response) }
        val url = Uri.parse("$baseUrl/weather/forecast").buildUpon()
        url.appendQueryParameter("type", "hourly")
        // Asks for 48 hourly periods with no vendor parameter, while the daily call names a vendor
        // and asks for 7 periods.
        url.appendQueryParameter("period", "48")
        // The zipcode is sent as given; appendQueryParameter encodes it, but nothing here checks
        // its format.
        url.appendQueryParameter("zipcode", zipcode)
        requestQueue.add(VolleyGetRequest(url.build(), continuation, listener))
    }

    override suspend fun getDailyWeather(zipcode: String) = suspendCoroutine<List<DailyWeather>?> { continuation ->
        val listener = Response.Listener<List<DailyWeather>?> { response -> continuation.resume(response) }
        val url = Uri.parse("$baseUrl/weather/forecast").buildUpon()
        url.appendQueryParameter("vendor", "noaa")
        url.appendQueryParameter("type", "daily")
        url.appendQueryParameter("period", "7")
        url.appendQueryParameter("zipcode", zipcode)
        requestQueue.add(VolleyGetRequest(url.build(), continuation, listener))
    }
}
