/*
 * One forecast day; the tests expect high above low.
 */
package com.callavia.android.mainactivity.model

data class DailyWeather(val date: String, val high: Int, val low: Int)
