/*
 * One video marker with id, title and a Long time value.
 */
package com.callavia.android.feed.model

data class Marker(val id: String, val title: String, val time: Long)
