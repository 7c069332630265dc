/*
 * Drives MainActivity's article list with Compose test rules under Robolectric: searching, marking
 * articles, editing quantity and unit, the marked-only filter and the running summary line. Each
 * test gets a freshly launched activity. The @After hook wipes the saved order so that one test's
 * selection cannot change what the next one sees. Nodes are found by semantics (editable text,
 * toggleable, visible text), not by test tags. The helpers therefore take the first match, which
 * is the first article's row while the catalogue order holds.
 */
package de.vallatec.bestellung

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2 to 8, on the list that MainActivity shows. */
@RunWith(RobolectricTestRunner::class)
class ListScreenTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * The expected texts are tied to the catalogue. This is the article that the first checkbox
     * marks, and its description shows whether the unfiltered list is on screen.
     */
    private val first = Catalog.articles.first()
    /**
     * The search box is taken as the first editable node, which relies on it coming before any
     * quantity field in the semantics tree.
     */
    private fun search() = app.onAllNodes(hasSetTextAction()).onFirst()
    /**
     * Matches a quantity field by its label. It exists only while an article is marked, and with
     * two marked rows onNode would fail on several matches.
     */
    private val quantity = hasSetTextAction() and hasText("Menge")
    private fun text(value: String) = app.onNodeWithText(value)
    /**
     * The first toggleable node is the first article's checkbox; a second click unmarks that
     * article.
     */
    private fun firstCheckbox() = app.onAllNodes(isToggleable()).onFirst()

    /**
     * Runs after each test so the next launch starts with nothing marked. Otherwise a restored
     * selection would change the first row and the summary.
     */
    @After
    fun forgetSavedOrder() = app.activity.forgetSavedOrder()

    @Test
    fun searchFiltersByNumberOrDescriptionAndClears() {
        // An article number narrows the list to that article and hides the first one.
        search().performTextInput("99-99-9811")
        text("Sperrholzspule 500x360mm Wickelbreite 15mm (Haspel groß)").assertExists()
        text(first.description).assertDoesNotExist()

        // The clear button empties the query and brings back the full list.
        app.onNodeWithContentDescription("Suche löschen").performClick()
        text(first.description).assertExists()

        // A lowercase query still finds the capitalised description, so the match ignores case.
        search().performTextInput("kopierpapier")
        text("Kopierpapier").assertExists()
        text(first.description).assertDoesNotExist()

        // Replacement is used because performTextInput would append to the current query. No hit
        // shows the empty-result text instead of a blank list.
        search().performTextReplacement("gibt es nicht")
        text("Kein Artikel passt zur Suche.").assertExists()
    }

    @Test
    fun markQuantityUnitAndOpenThePreview() {
        text("Bestellung öffnen").assertIsNotEnabled()
        // Marking fills in a quantity of 1, and the summary counts one article in the default
        // unit.
        firstCheckbox().performClick()
        app.onNode(quantity).assert(hasText("1"))
        text("1 Artikel · 1 Stück").assertExists()

        // The field drops non-digits and keeps at most five digits: "12a345678" loses the a and is
        // cut to 12345.
        app.onNode(quantity).performTextReplacement("12a345678")
        app.onNode(quantity).assert(hasText("12345"))
        // An empty quantity shows the prompt, hides the unit choices and disables the open button.
        app.onNode(quantity).performTextReplacement("")
        text("Menge eintragen").assertExists()
        text("Karton").assertDoesNotExist()
        text("Bestellung öffnen").assertIsNotEnabled()

        // From empty, two plus clicks give 2. With Karton the summary reads 2 Kartons, so the unit
        // word follows the count.
        text("+").performClick()
        text("+").performClick()
        text("Karton").performClick()
        text("Karton").assertIsSelected()
        text("1 Artikel · 2 Kartons").assertExists()
        // With a valid quantity the button is enabled, and the click switches to the preview,
        // whose back button then exists.
        text("Bestellung öffnen").assertIsEnabled().performClick()
        text("Zurück zu den Artikeln").assertExists()
    }

    @Test
    fun minusAtOneAndTheCheckboxUnmark() {
        firstCheckbox().performClick()
        // Minus at 1 does not reach 0; it unmarks the article, so the quantity field goes and the
        // summary returns to its empty text.
        text("−").performClick()
        app.onNode(quantity).assertDoesNotExist()
        text("Noch keine Menge").assertExists()

        // Mark, choose Palette, unmark, mark again: the unit is back at Stück, so unmarking
        // forgets the chosen unit.
        firstCheckbox().performClick()
        text("Palette").performClick()
        firstCheckbox().performClick()
        firstCheckbox().performClick()
        text("Stück").assertIsSelected()
    }

    @Test
    fun onlyMarkedArticlesAndClearingTheSelection() {
        // With nothing marked the filter shows its empty text; the second click turns the filter
        // off again.
        text("Nur markierte").performClick()
        text("Noch nichts markiert.").assertExists()
        text("Nur markierte").performClick()

        // Once the first article is marked, the filter keeps it and hides the second catalogue
        // article.
        firstCheckbox().performClick()
        text("Nur markierte").performClick()
        text(first.description).assertExists()
        text(Catalog.articles[1].description).assertDoesNotExist()

        // Clearing the selection empties the filtered list and resets the summary in one step.
        text("Auswahl leeren").performClick()
        text("Noch nichts markiert.").assertExists()
        text("Noch keine Menge").assertExists()
    }

    @Test
    fun summaryAddsQuantitiesPerUnit() {
        // Sets up three lines through the view model rather than by clicks, on the UI thread where
        // the composition reads that state.
        val viewModel = app.activity.viewModel
        app.runOnUiThread {
            Catalog.articles.take(3).forEach { viewModel.toggle(it, true) }
            viewModel.editQuantity("a001", "2")
            viewModel.editQuantity("a002", "3")
            viewModel.setUnit("a003", OrderUnit.PALETTE)
        }
        // Quantities add up per unit: 2 + 3 Stück make 5 Stück. The third article, marked with its
        // default 1 and switched to Palette, makes 1 Palette, and three articles are counted.
        text("3 Artikel · 5 Stück · 1 Palette").assertExists()
    }
}
