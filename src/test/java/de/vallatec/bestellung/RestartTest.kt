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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 9: the selection is there again when the app starts anew. */
@RunWith(RobolectricTestRunner::class)
class RestartTest {
    @get:Rule
    val app = createEmptyComposeRule()

    private val quantity = hasSetTextAction() and hasText("Menge")

    @Test
    fun selectionSurvivesARestart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            app.onAllNodes(isToggleable()).onFirst().performClick()
            app.onNode(quantity).performTextReplacement("7")
            app.onNodeWithText("Palette").performClick()
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            app.onNode(quantity).assert(hasText("7"))
            app.onNodeWithText("Palette").assertIsSelected()
            app.onNodeWithText("1 Artikel · 7 Paletten").assertExists()
            scenario.onActivity { it.forgetSavedOrder() }
        }
    }
}
