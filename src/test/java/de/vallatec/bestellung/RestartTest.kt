/*
 * Checks that the marked selection and the order header outlive the activity. Each test launches
 * MainActivity, changes state, closes it, and launches a fresh one to read the state back. An
 * empty compose rule is used because ActivityScenario, not the rule, creates the activities. use
 * closes each scenario before the next starts. The latest activity is kept for the @After cleanup,
 * which reaches the view model through it.
 */
package de.vallatec.bestellung

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 9 and 11: the selection and the order header are there again when the app starts anew. */
@RunWith(RobolectricTestRunner::class)
class RestartTest {
    @get:Rule
    val app = createEmptyComposeRule()

    private val quantity = hasSetTextAction() and hasText("Menge")
    private fun field(label: String) = app.onNode(hasSetTextAction() and hasText(label))
    private var started: MainActivity? = null

    /**
     * onActivity hands over the live activity; each launch overwrites the one before.
     */
    private fun start() = ActivityScenario.launch(MainActivity::class.java).onActivity { started = it }

    @After
    fun forgetSavedOrder() = started!!.forgetSavedOrder()

    @Test
    fun selectionSurvivesARestart() {
        // Closing the scenario ends this activity, so the second launch can only show what was
        // persisted.
        start().use {
            app.onAllNodes(isToggleable()).onFirst().performClick()
            app.onNode(quantity).performTextReplacement("7")
            app.onNodeWithText("Palette").performClick()
        }
        start().use {
            // Quantity 7 and the Palette unit come back, and the summary pluralises them to 7
            // Paletten.
            app.onNode(quantity).assert(hasText("7"))
            app.onNodeWithText("Palette").assertIsSelected()
            app.onNodeWithText("1 Artikel · 7 Paletten").assertExists()
        }
    }

    @Test
    fun headerSurvivesARestart() {
        start().use {
            app.onAllNodes(isToggleable()).onFirst().performClick()
            // The header fields live on the preview, which needs one marked article to open.
            app.onNodeWithText("Bestellung öffnen").performClick()
            field("Besteller").performTextReplacement("Lager Nord")
            field("Empfänger").performTextReplacement("einkauf@example.com")
            field("Bemerkung").performTextReplacement("Rampe 3")
        }
        start().use {
            // Nothing is marked in this launch; the restored selection is what enables the button.
            app.onNodeWithText("Bestellung öffnen").performClick()
            field("Besteller").assert(hasText("Lager Nord"))
            field("Empfänger").assert(hasText("einkauf@example.com"))
            field("Bemerkung").assert(hasText("Rampe 3"))
        }
    }
}
