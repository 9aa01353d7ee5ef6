/*
 * Robolectric tests of what the app reads and writes on disk: a user's reports, bookmarks and
 * profile surviving a fresh MainActivity with memory cleared, the date kept from the data
 * download, a download that cannot write its file, and saved files that are empty. The records
 * live in singleton managers, so a test resets their fields by hand to imitate a new start before
 * building the activity again.
 */
package com.qualelia.footballsession.data

import app.football.data.DataDownloader
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.football.data.ReportManager
import app.football.data.SessionManager
import app.football.data.UserManager
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File
import java.util.Date
import java.util.TreeMap
import java.util.TreeSet

class DataTest : AppTest() {

    @Test
    fun restartReadsTheBundledDataAndTheUsersSavedFiles() {
        val email = signIn()
        val main = startMain()
        ReportManager.currentSource = ReportSource().apply { player = Player().apply { name = "Ann Saved" }; createdDate = Date() }
        ReportManager.sources.add(ReportManager.currentSource)
        ReportManager.save()
        // The test waits until some file under diskPath ends with a closing brace, so a
        // half-written report file does not count.
        waitFor("report written") { File(app.filesDir, ReportManager.diskPath).listFiles()?.any { it.readText().trimEnd().endsWith("}") } == true }
        PracticeRecordManager.practices.add(PracticeId(4))
        // leaving the app writes the bookmarks
        main.pause().stop().destroy()
        // The profile file is overwritten after the activity is gone, so the restart must read
        // telephone 0777 from disk rather than from memory.
        File(app.filesDir, UserManager.profileFileName).writeText("{\"email\":\"$email\",\"telephone\":\"0777\"}")

        // A new start with nothing in memory and no downloaded data file: MainActivity reads the bundled one.
        ReportManager.sources = mutableListOf()
        PracticeRecordManager.practices = TreeSet()
        UserManager.profile = Profile().apply { this.email = email }
        FootballManager.drills = TreeMap()
        // Deleting the downloaded data file leaves the bundled asset as the only data to read.
        File(app.cacheDir, "datas_v002.json").delete()
        Robolectric.buildActivity(MainActivity::class.java).create()

        assertEquals(listOf("Ann Saved"), ReportManager.sources.map { it.player?.name })
        assertEquals(listOf(4), PracticeRecordManager.practices.map { it.drill_pk })
        assertEquals("0777", UserManager.profile.telephone)
        // the maps the screens read, linked as they read them
        assertEquals(6, FootballManager.drills.size)
        assertEquals(listOf("COMMUNITY_DEVELOPMENT_PROGRAMME", "ADVANCED_PROFESSIONAL_PATHWAY"), FootballManager.drills[4]!!.programmes_.map { it.code })
        assertEquals("Optimum", FootballManager.subscriptionTexts[2]!!.packageObject!!.title)
        val optimum = FootballManager.reportTypes.values.single { it.code == ReportType.CODE_OPTIMUM }
        assertEquals("The full review with physical profile", FootballManager.getReportTypeHint(optimum)!!.short_hint)
        val source = ReportSource().apply { reportType = optimum; ageGroup = optimum.ageGroups_.first(); position = optimum.positions_.first() }
        assertTrue(FootballManager.findQuestions(source).isNotEmpty())
    }

    @Test
    fun theDataDownloadKeepsTheServersDate_andAFailedOneKeepsTheDataToAskAgain() {
        signIn()
        val main = startMain()
        awaitReplies(DataDownloader.retrofit)
        // Dates are compared in whole seconds, so the data date must match the asset file's
        // modified time to the second.
        assertEquals(File("src/main/assets/datas_v002.json").lastModified() / 1000, UserManager.dataDate!!.time / 1000)

        // The next download can't write its file.
        UserManager.dataName = null
        File(app.cacheDir, "datas_v002.json").apply { delete(); mkdir() }
        main.pause().resume()
        awaitReplies(DataDownloader.retrofit)
        assertNull(UserManager.dataName)
        assertEquals(6, FootballManager.drills.size)
    }

    @Test
    fun emptySavedFilesReadAsNoRecords() {
        val email = signIn()
        // An empty sessions file and an empty file in the reports folder must both read as no
        // records, and the start must not fail.
        File(app.filesDir, "sessions_$email.json").writeText("")
        File(app.filesDir, "reports_$email").apply { mkdirs(); File(this, "truncated").writeText("") }
        startMain()
        assertTrue(SessionManager.sessions.isEmpty())
        assertTrue(ReportManager.sources.isEmpty())
    }
}
