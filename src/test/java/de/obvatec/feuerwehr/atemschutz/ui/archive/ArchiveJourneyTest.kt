/*
 * Runs a whole archive round trip on MainActivity under native graphics. archiveEinsatzAndOpenIt
 * fills the active Einsatz through the repository, archives it from the top bar and opens it in
 * the Archive. One test then edits and deletes it; the other exports, shares and saves the PDF.
 * Waits go through await, which idles the main looper on every poll. Storage is checked with
 * stored(sid), a snapshot of the session detail that is null once the session is gone.
 */
package de.obvatec.feuerwehr.atemschutz.ui.archive

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.export.EinsatzPdfExporter
import de.obvatec.feuerwehr.atemschutz.screenTexts
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.writeScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The Archive and its PDF export from MainActivity: an Einsatz with two squads is archived through the top bar, then worked on in the Archive. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArchiveJourneyTest {
    /**
     * Joined into the chain below rather than annotated, so it starts inside FreshAppRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /**
     * Lazy because compose.activity exists only after the rule has launched the activity.
     */
    private val repo by lazy { AtemschutzRepository(compose.activity) }

    /** compose.waitUntil alone does not run the main looper, where the view model's flows deliver. */
    private fun await(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Flushes pending main-looper work before each check, so emissions reach the view model
        // and Compose. The whole wait times out after 10 000 ms.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Matches the whole text, or part of it when substring is true. On timeout it throws an
     * AssertionError listing the screen texts, with the timeout as its cause.
     */
    private fun waitForText(text: String, substring: Boolean = false) = runCatching {
        await { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    }.getOrElse { throw AssertionError("\"$text\" not shown in ${compose.screenTexts()}", it) }

    /**
     * onNode fails unless exactly one node has both this text and a click action.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Two squads with names, stamps and a query, archived from the top bar; returns the session id. Ends on the Archive's detail. */
    private fun archiveEinsatzAndOpenIt(): Long {
        compose.onNodeWithText("Verstanden").performClick()
        // Fetched from the activity's own ViewModelStore, so it is the instance the screen uses.
        val vm = ViewModelProvider(compose.activity)[AtemschutzViewModel::class.java]
        await { vm.board.value != null }
        // The id of the active session, before it is archived.
        val sid = vm.board.value!!.session.id
        // 40 minutes in the past, so every stamp lies before now. Milestone m is at t0 + 8m min
        // with 300 − 60m / 290 − 60m bar. At m = 3, TM is 120 bar after 24 min, which gives the
        // "180 bar, 7,5 bar/min" the detail test expects.
        val t0 = System.currentTimeMillis() - 40 * 60_000L
        runBlocking {
            repo.updateSessionHeader("B 12/3", "Hauptstraße 5", "Nord", "Schulz", null)
            // Squad index i gets call sign "4-i", members "Meier i" and "Müller i", and the name
            // from the list.
            listOf("Angriffstrupp", "Wassertrupp").forEachIndexed { i, name ->
                repo.updateSquadNames(sid, i, "4-$i", "Meier $i", "Müller $i", "", name)
                PressureMilestone.entries.forEachIndexed { m, milestone ->
                    repo.recordMilestone(sid, i, milestone, 300 - 60 * m, 290 - 60 * m, t0 + m * 8 * 60_000L)
                    // One query per squad, at t0 + 12 min, recorded on reaching the goal
                    // milestone.
                    if (milestone == PressureMilestone.GOAL) repo.recordQuery(sid, i, 220, 210, t0 + 12 * 60_000L, "Lage ruhig")
                }
            }
        }
        // A text button or an icon with that description, depending on the window width.
        compose.onNode(hasText("Einsatz archivieren") or hasContentDescription("Einsatz archivieren")).performClick()
        click("Archivieren")
        // Archiving starts a new active session, so a different non-null id means archiving is
        // done.
        await { vm.board.value?.session?.id.let { it != null && it != sid } }
        click("Archiv")
        waitForText("Trupps: 2", substring = true)
        click("B 12/3") // the card; on a narrow phone its "Öffnen" button is pushed out of view
        waitForText("Angriffstrupp")
        // Runs on the UI thread; the file name carries the width in dp, so phone and tablet runs
        // write separate screenshots.
        compose.runOnUiThread { writeScreen(File("target/screen-archive-detail-${compose.activity.resources.configuration.screenWidthDp}.png")) }
        return sid
    }

    /**
     * Null once the session is deleted.
     */
    private fun stored(sid: Long) = runBlocking { repo.sessionDetailFlow(sid).first() }

    @Test // on the default phone window
    fun archivedEinsatzIsListedShownEditedAndDeleted() {
        val sid = archiveEinsatzAndOpenIt()
        // One snapshot of the screen; each expected piece may sit inside a longer text.
        val texts = compose.screenTexts()
        listOf("Angriffstrupp", "Einsatzdauer", "TM: 300 → 120 bar (180 bar, 7,5 bar/min)", "Abfr. 1", "Ende")
            .forEach { assertTrue("$it missing in $texts", texts.any { t -> t.contains(it) }) }

        // Requiring a "PDF-Bericht" sibling picks the detail's edit button over any other node
        // with the same text.
        compose.onNode(hasText("Einsatz bearbeiten") and hasAnySibling(hasText("PDF-Bericht"))).performClick()
        compose.onNode(hasSetTextAction() and hasText("Einsatznummer")).performTextReplacement("B 12/4")
        click("Speichern")
        waitForText("B 12/4")

        // The first clickable node beside the squad name opens that squad's edit dialog.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Angriffstrupp"))).onFirst().performClick()
        compose.onNode(hasSetTextAction() and hasText("Truppmann (TM)")).performTextReplacement("Neumann")
        click("Speichern")
        waitForText("Neumann", substring = true)

        // Scrolled into view first, since the round row can lie below the visible area.
        compose.onAllNodes(hasClickAction() and hasText("Am Ziel")).onFirst().performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Bemerkung")).performTextReplacement("Gerät getauscht")
        click("Speichern")
        // Polls storage until the second stored round of squad 0 carries the new note.
        await { stored(sid)!!.squads[0].rounds[1].note == "Gerät getauscht" }
        val board = stored(sid)!!
        assertEquals("B 12/4", board.session.incidentNumber)
        assertEquals("Neumann", board.squads[0].squad.tmDisplay)

        click("Einsatz löschen")
        waitForText("Einsatz löschen?")
        click("Löschen")
        waitForText("Noch keine archivierten Einsätze.")
        // Deletion removes the session from storage, not only from the list.
        await { stored(sid) == null }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun pdfIsWrittenSharedAndSavedToTheChosenDocument() {
        val sid = archiveEinsatzAndOpenIt()
        click("PDF-Bericht")
        // Built by the exporter's own naming rule, from the original incident number and the
        // session's creation time.
        val name = EinsatzPdfExporter.fileName("B 12/3", stored(sid)!!.session.createdAtMillis)
        waitForText("PDF erstellt: $name")
        val file = File(compose.activity.cacheDir, "exports/$name")
        Loader.loadPDF(file).use { pdf ->
            assertTrue(pdf.numberOfPages >= 2) // the report and the event log page
            // 595 points is the width of an A4 page in PDF units.
            assertEquals(595f, pdf.getPage(0).mediaBox.width, 0.5f)
        }
        // Keeps a copy under target for inspection after the run.
        File("target/archive-report.pdf").also { it.parentFile?.mkdirs() }.writeBytes(file.readBytes())

        click("Teilen")
        // The most recent activity the app started.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated but works on every API level.
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is shared through the exporter's content authority under the same exports path.
        assertEquals("content://${EinsatzPdfExporter.authority(compose.activity)}/exports/$name", uri.toString())
        // The provider reports the file's name and exact byte size.
        compose.activity.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(file.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }

        click("Speichern unter …")
        // Save-as starts a create-document picker for a result, titled with the file name.
        val pick = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)
        assertEquals(name, pick.intent.getStringExtra(Intent.EXTRA_TITLE))
        val chosen = Uri.parse("content://documents.test/document/7")
        val saved = ByteArrayOutputStream()
        // Anything the app writes to the chosen URI lands in saved.
        shadowOf(compose.activity.contentResolver).registerOutputStream(chosen, saved)
        // Hands the picked URI back as if the user had chosen it.
        shadowOf(compose.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(chosen))
        await { ShadowToast.getTextOfLatestToast() == "PDF gespeichert" }
        // The saved document holds the same bytes as the cached export.
        assertArrayEquals(file.readBytes(), saved.toByteArray())

        // An export still running when the user leaves the Einsatz is not offered afterwards.
        val vm = ViewModelProvider(compose.activity)[AtemschutzViewModel::class.java]
        // Deleted, so the file reappearing proves that the new export has run.
        file.delete()
        // Both calls run in one UI-thread block, so the Einsatz is left before the export can
        // finish.
        compose.runOnUiThread { vm.exportPdf(sid); vm.openArchivedSession(null) }
        await { file.exists() }
        // runCatching swallows the expected timeout: the result gets up to 10 s to show up and
        // must not.
        runCatching { await { vm.pdfExport.value != null } }
        assertNull(vm.pdfExport.value)
    }
}
