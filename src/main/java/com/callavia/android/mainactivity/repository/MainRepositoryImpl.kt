/*
 * Builds request URLs on the newsdesk host and fetches profile, configuration, marker, live
 * schedule and section feed data through the injected Volley RequestQueue. Each method suspends
 * the caller with suspendCoroutine, builds a Uri, and queues a VolleyGetRequest that gets both the
 * continuation and a listener, and the listener resumes the coroutine with the typed response. The
 * methods share no mutable state, so they can be called in any order.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.newsdeskUrl
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
) : MainRepository {

    /**
     * Prefix for getProfile and getRecentMarkers only; the config and feed methods build their
     * URLs from newsdeskUrl or from a URL the caller passes in.
     */
    private val baseUrl = "$newsdeskUrl/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int) =
        suspendCoroutine<String?> { continuation ->
            val responseListener = Response.Listener<String?> { response -> continuation.resume(response) }
            val url = Uri.parse("$baseUrl/app/profile").buildUpon()
            url.appendQueryParameter("id", "PROFILE_ID_PLACEHOLDER")
            // Zero means no version is requested, so the query carries only the id; for example,
            // versionSelected 3 adds version=3 after the id.
            if (versionSelected != 0) {
                url.appendQueryParameter("version", versionSelected.toString())
            }
            requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
        }

    override suspend fun getMainConfig(suffix: String) =
        suspendCoroutine<String?> { continuation ->
            val responseListener = Response.Listener<String?> { response -> continuation.resume(response) }
            // The suffix may already be an absolute URL
            val url = Uri.parse((if(suffix.contains("http")) "" else "$newsdeskUrl/") + "$suffix/index.json").buildUpon()
            requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
        }

    override suspend fun getSectionsConfig(suffix: String) =
        suspendCoroutine<String?> { continuation ->
            val responseListener = Response.Listener<String?> { response -> continuation.resume(response) }
            // Same rule as getMainConfig, and the check matches "http" anywhere in the suffix:
            // "news" becomes newsdeskUrl plus "/news/sections/index.json", while a suffix
            // containing "http" is used unchanged before "/sections/index.json".
            val url = Uri.parse((if(suffix.contains("http")) "" else "$newsdeskUrl/") + "$suffix/sections/index.json").buildUpon()
            requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
        }

    override suspend fun getRecentMarkers(authToken: String) =
        suspendCoroutine<List<Marker>?> { continuation ->
            val responseListener = Response.Listener<List<Marker>?> { response -> continuation.resume(response) }
            val url = Uri.parse("$baseUrl/video/get_recent_markers").buildUpon()
            // appendQueryParameter encodes the token, so an & or = inside it cannot split the
            // query.
            url.appendQueryParameter("authtoken", authToken)
            requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
        }

    override suspend fun getLiveVideoSchedule(url: String) =
        suspendCoroutine<List<LiveSchedule>?> { continuation ->
            val responseListener = Response.Listener<List<LiveSchedule>?> { response -> continuation.resume(response) }
            // The local builder shadows the url parameter; the caller's string is used whole, with
            // no base prefix and no added parameters.
            val url = Uri.parse(url).buildUpon()
            requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
        }

    override suspend fun getSectionFeed(url: String) =
        suspendCoroutine<String?> { continuation ->
            val responseListener = Response.Listener<String?> { response -> continuation.resume(response) }
            val url = Uri.parse(url).buildUpon()
            requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
        }
}
