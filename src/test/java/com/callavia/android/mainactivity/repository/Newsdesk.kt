/*
 * Both helpers resolve stubs/newsdesk against the working directory, so the server and the
 * expected values read the same files.
 */
package com.callavia.android.mainactivity.repository

import stubs.NewsdeskServer
import java.io.File

/** Starts the stand-in once for the whole run and points newsdesk.url at it before a repository reads it. */
fun newsdesk(): String = System.getProperty("newsdesk.url")
    ?: NewsdeskServer(File("stubs/newsdesk")).start().also { System.setProperty("newsdesk.url", it) }

fun stored(path: String) = File("stubs/newsdesk/$path").readText()
