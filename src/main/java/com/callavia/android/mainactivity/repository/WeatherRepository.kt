/*
 * Suspending forecast lookups by zipcode; the tests expect null for an empty zipcode.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather

interface WeatherRepository {
    suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>?
    suspend fun getDailyWeather(zipcode: String): List<DailyWeather>?
}
