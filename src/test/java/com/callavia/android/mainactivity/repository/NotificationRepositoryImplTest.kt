/*
 * Exercises NotificationRepositoryImpl against the server's in-memory subscription map, which
 * lives for the whole run and is never cleared, so each test uses tokens that no other test
 * touches.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.toolbox.Volley
import com.callavia.android.config.model.NotificationTopic
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationRepositoryImplTest {
    /**
     * Runs before the repository initializer below, so newsdesk.url is set first.
     */
    init { newsdesk() }
    private val repository = NotificationRepositoryImpl(Volley.newRequestQueue(RuntimeEnvironment.getApplication()))

    @Test
    fun aRefreshedTokenKeepsItsTopics() = runBlocking<Unit> {
        // The token holds / and +, so it only comes back intact if encoded; an unencoded + would
        // decode to a space.
        assertEquals(true, repository.registerFirebaseToken("old/token+1"))
        assertEquals(true, repository.subscribe("old/token+1", "local"))
        // A refresh moves the old token's topic set to the new token, as the next line checks.
        assertEquals(true, repository.updateFirebaseToken("old/token+1", "new-token-1"))
        assertEquals(listOf(NotificationTopic("local", "Local news")), repository.getSubscribedTopics("new-token-1"))
        // An unregistered old token has nothing to move, so the answer is false.
        assertEquals(false, repository.updateFirebaseToken("never-registered", "new-token-2"))
    }

    @Test
    fun subscriptionsAreListedUntilUnsubscribed() = runBlocking<Unit> {
        assertEquals(true, repository.registerFirebaseToken("token-3"))
        assertEquals(true, repository.subscribe("token-3", "local"))
        assertEquals(true, repository.subscribe("token-3", "sports"))
        assertEquals(
            listOf(NotificationTopic("local", "Local news"), NotificationTopic("sports", "Sports")),
            repository.getSubscribedTopics("token-3"),
        )
        assertEquals(true, repository.unsubscribe("token-3", "local"))
        assertEquals(listOf(NotificationTopic("sports", "Sports")), repository.getSubscribedTopics("token-3"))
        // Topics not listed in the server's topics.json are refused.
        assertEquals(false, repository.subscribe("token-3", "no-such-topic"))
    }
}
