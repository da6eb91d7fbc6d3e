/*
 * One forecast hour: time text and a whole-number temperature.
 */
package com.callavia.android.mainactivity.model

data class HourlyWeather(val time: String, val temperature: Int)
