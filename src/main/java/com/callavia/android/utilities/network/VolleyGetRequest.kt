/*
 * Bridges Volley to coroutines: the body is decoded, kept as text or parsed by Gson, and passed to
 * the listener, while every error path, parse errors included, ends with the continuation
 * receiving null.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** The web service's address, read once from the system property newsdesk.url. */
val newsdeskUrl: String = System.getProperty("newsdesk.url") ?: "https://newsdesk.example"

/**
 * A GET of [uri] whose body becomes a [T] of [type] through Gson (a String passes through as it
 * came) and goes to [listener]. Any failure resumes [continuation] with null instead.
 */
class VolleyGetRequest<T>(
    uri: Uri,
    private val type: Type,
    continuation: Continuation<T?>,
    private val listener: Response.Listener<T?>,
) : Request<T?>(Method.GET, uri.toString(), Response.ErrorListener { continuation.resume(null) }) {

    // T is erased at run time, so the String case needs an unchecked cast; it holds only because
    // type equals String on that branch.
    @Suppress("UNCHECKED_CAST")
    override fun parseNetworkResponse(response: NetworkResponse): Response<T?> = try {
        // Uses the charset named in Content-Type, and UTF-8 when none is given.
        val body = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        val result = if (type == String::class.java) body as T else Gson().fromJson<T>(body, type)
        Response.success(result, HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: JsonParseException) {
        // Malformed JSON becomes a Volley error, which goes to the error listener and resumes with
        // null.
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T?) = listener.onResponse(response)
}

/**
 * The anonymous TypeToken keeps T's full generic type, such as List<Marker>, so Gson builds typed
 * elements rather than plain maps.
 */
inline fun <reified T> VolleyGetRequest(uri: Uri, continuation: Continuation<T?>, listener: Response.Listener<T?>) =
    VolleyGetRequest(uri, object : TypeToken<T>() {}.type, continuation, listener)
