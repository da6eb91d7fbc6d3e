/*
 * Runs MainRepositoryImpl against the local newsdesk server under Robolectric. Text endpoints must
 * return the stored file's text unchanged, so the expected values read the same files the server
 * serves. List endpoints must parse into model objects, and a missing file or a mismatched body
 * must give null. runBlocking<Unit> keeps each test returning Unit, as JUnit needs.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.toolbox.Volley
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainRepositoryImplTest {
    /**
     * Initialised before repository, so the server exists and newsdesk.url is set before anything
     * reads it.
     */
    private val url = newsdesk()
    private val repository = MainRepositoryImpl(Volley.newRequestQueue(RuntimeEnvironment.getApplication()))

    @Test
    fun profileIsTheNewestVersionOrTheOneAskedFor() = runBlocking<Unit> {
        // Version 0 should yield 2.json, the highest numbered file, while 1 yields 1.json.
        assertEquals(stored("profile/PROFILE_ID_PLACEHOLDER/2.json"), repository.getProfile(0))
        assertEquals(stored("profile/PROFILE_ID_PLACEHOLDER/1.json"), repository.getProfile(1))
    }

    @Test
    fun mainConfigComesFromARelativeSuffixOrAnAbsoluteUrl() = runBlocking<Unit> {
        assertEquals(stored("site/index.json"), repository.getMainConfig("site"))
        // An absolute url under the server's base must reach the same file as the bare suffix.
        assertEquals(stored("site/index.json"), repository.getMainConfig("$url/site"))
    }

    @Test
    fun sectionsConfig() = runBlocking<Unit> {
        assertEquals(stored("site/sections/index.json"), repository.getSectionsConfig("site"))
    }

    @Test
    fun recentMarkersAreParsed() = runBlocking<Unit> {
        assertEquals(
            listOf(Marker("m1", "Council meeting", 1765843200), Marker("m2", "Storm update", 1765846800)),
            repository.getRecentMarkers("token"),
        )
    }

    @Test
    fun liveVideoScheduleIsParsed() = runBlocking<Unit> {
        assertEquals(
            listOf(LiveSchedule("Morning show", "2026-12-16T07:00:00Z", "https://video.newsdesk.example/morning.m3u8")),
            repository.getLiveVideoSchedule("$url/live/schedule.json"),
        )
    }

    @Test
    fun sectionFeed() = runBlocking<Unit> {
        assertEquals(stored("feed/local.json"), repository.getSectionFeed("$url/feed/local.json"))
    }

    @Test
    fun answersNullForAMissingFileOrABodyThatDoesNotParse() = runBlocking<Unit> {
        assertNull(repository.getSectionFeed("$url/feed/missing.json"))
        // Valid JSON that is not a schedule list must still give null.
        assertNull(repository.getLiveVideoSchedule("$url/feed/local.json"))
    }
}
