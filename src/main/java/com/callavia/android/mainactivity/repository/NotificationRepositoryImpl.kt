/*
 * Registers and refreshes a Firebase messaging token, and reads, subscribes to and unsubscribes
 * from notification topics, all on one notification endpoint. Every method builds a fresh query on
 * baseUrl, queues a VolleyGetRequest on the injected RequestQueue, and suspends until the listener
 * resumes the continuation with the typed result. That result is a Boolean for the write actions
 * and a topic list for the read. Nothing is cached between calls, so the caller must keep the
 * token and pass it each time.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.newsdeskUrl
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Every call hits the same endpoint, and the "action" query parameter picks the operation. Each
 * request also sends the profile id.
 */
class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
) : NotificationRepository {

    /**
     * Shared by all five methods; only the query parameters differ between requests, with action
     * appended first and profile last.
     */
    private val baseUrl = "$newsdeskUrl/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String) = suspendCoroutine<Boolean?> { continuation ->
        val responseListener = Response.Listener<Boolean?> { response -> continuation.resume(response) }
        // For token t the query reads action=register&token=t&profile= followed by the fixed
        // profile id, in the order the parameters are appended.
        val url = Uri.parse(baseUrl).buildUpon()
        url.appendQueryParameter("action", "register")
        url.appendQueryParameter("token", token)
        url.appendQueryParameter("profile", "PROFILE_ID_PLACEHOLDER")
        requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
    }

    /**
     * Sends the old and new tokens together under action token_refresh; the listener passes the
     * Boolean through as received, including null.
     */
    override suspend fun updateFirebaseToken(oldToken: String, newToken: String) = suspendCoroutine<Boolean?> { continuation ->
        val responseListener = Response.Listener<Boolean?> { response -> continuation.resume(response) }
        val url = Uri.parse(baseUrl).buildUpon()
        url.appendQueryParameter("action", "token_refresh")
        url.appendQueryParameter("old_token", oldToken)
        url.appendQueryParameter("new_token", newToken)
        url.appendQueryParameter("profile", "PROFILE_ID_PLACEHOLDER")
        requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
    }

    override suspend fun getSubscribedTopics(token: String) = suspendCoroutine<List<NotificationTopic>?> { continuation ->
        val responseListener = Response.Listener<List<NotificationTopic>?> { response -> continuation.resume(response) }
        val url = Uri.parse(baseUrl).buildUpon()
        url.appendQueryParameter("action", "topics")
        url.appendQueryParameter("token", token)
        // The current time in milliseconds changes from call to call, so repeated topic lookups
        // for the same token build different URLs.
        url.appendQueryParameter("timestamp", System.currentTimeMillis().toString())
        url.appendQueryParameter("profile", "PROFILE_ID_PLACEHOLDER")
        requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
    }

    /**
     * subscribe and unsubscribe build the same query apart from the action value, so both need the
     * same token and topic id pair.
     */
    override suspend fun subscribe(token: String, topicId: String) = suspendCoroutine<Boolean?> { continuation ->
        val responseListener = Response.Listener<Boolean?> { response -> continuation.resume(response) }
        val url = Uri.parse(baseUrl).buildUpon()
        url.appendQueryParameter("action", "subscribe")
        url.appendQueryParameter("token", token)
        url.appendQueryParameter("topic", topicId)
        url.appendQueryParameter("profile", "PROFILE_ID_PLACEHOLDER")
        requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
    }

    override suspend fun unsubscribe(token: String, topicId: String) = suspendCoroutine<Boolean?> { continuation ->
        val responseListener = Response.Listener<Boolean?> { response -> continuation.resume(response) }
        val url = Uri.parse(baseUrl).buildUpon()
        url.appendQueryParameter("action", "unsubscribe")
        url.appendQueryParameter("token", token)
        url.appendQueryParameter("topic", topicId)
        url.appendQueryParameter("profile", "PROFILE_ID_PLACEHOLDER")
        requestQueue.add(VolleyGetRequest(url.build(), continuation, responseListener))
    }
}
