/*
 * Tests the selection rules without UI: Catalog.lines turning quantity strings and units into
 * order lines, and OrderViewModel's input filtering, unit handling and loading from the "order"
 * preferences. Each test builds its own view model from the Robolectric application. The last test
 * writes the preferences before construction to drive the loading.
 */
package de.vallatec.bestellung

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the list's jobs rest on: order lines, quantity input, units and the saved selection. */
@RunWith(RobolectricTestRunner::class)
class SelectionRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val a001 = Catalog.articles[0]

    @Test
    fun linesKeepPositiveQuantitiesInCatalogueOrder() {
        // Mixes valid, zero, non-numeric, negative and unknown entries. Only a001 and a004
        // survive, in catalogue order rather than map order, and a001 without a unit entry gets
        // STUECK.
        val quantities = mapOf("a004" to "2", "a001" to "3", "a002" to "0", "a003" to "x", "a005" to "-1", "zzz" to "5")
        val lines = Catalog.lines(quantities, mapOf("a004" to OrderUnit.KARTON))
        assertEquals(listOf("a001" to OrderUnit.STUECK, "a004" to OrderUnit.KARTON), lines.map { it.article.id to it.unit })
        assertEquals(listOf(3, 2), lines.map { it.quantity })
    }

    @Test
    fun quantityInputTakesAtMostFiveDigitsOfMarkedArticles() {
        val viewModel = OrderViewModel(app)
        // Editing an unmarked article is ignored, so no quantity appears.
        viewModel.editQuantity("a001", "7")
        assertTrue(viewModel.quantities.isEmpty())

        viewModel.toggle(a001, true)
        // Non-digits are dropped and five digits kept: 1.2-34x5678 becomes 12345678, which is cut
        // to 12345.
        viewModel.editQuantity("a001", "1.2-34x5678")
        assertEquals("12345", viewModel.quantities["a001"])
        // An empty quantity sets missingQuantity and yields no line; marking again restores 1.
        viewModel.editQuantity("a001", "")
        assertTrue(viewModel.missingQuantity)
        assertTrue(viewModel.lines.isEmpty())
        viewModel.toggle(a001, true)
        assertEquals("1", viewModel.quantities["a001"])
    }

    @Test
    fun unitsNeedAPositiveQuantityAndGoWithTheMark() {
        val viewModel = OrderViewModel(app)
        // A unit set before marking is ignored, and marking starts at STUECK.
        viewModel.setUnit("a001", OrderUnit.KARTON)
        viewModel.toggle(a001, true)
        assertEquals(OrderUnit.STUECK, viewModel.unitFor("a001"))

        viewModel.setUnit("a001", OrderUnit.KARTON)
        // Stepping down from 1 removes both quantity and unit, which unmarks the article.
        viewModel.step("a001", -1)
        assertFalse("a001" in viewModel.quantities || "a001" in viewModel.units)
        viewModel.toggle(a001, true)
        viewModel.setUnit("a001", OrderUnit.PALETTE)
        // Unmarking forgets the unit, so marking again starts at STUECK.
        viewModel.toggle(a001, false)
        viewModel.toggle(a001, true)
        assertEquals(OrderUnit.STUECK, viewModel.unitFor("a001"))
    }

    @Test
    fun loadingDropsUnknownIdsAndUnitsWithoutQuantity() {
        // Stored as semicolon-separated id=value pairs: zzz is unknown, a002 has 0, a003 has no
        // value, and KISTE is no OrderUnit. A unit loads only for an id that keeps a quantity, so
        // only a001 with 2 and KARTON remains.
        app.getSharedPreferences("order", 0).edit()
            .putString("qty", "a001=2;zzz=5;a002=0;a003")
            .putString("units", "a001=KARTON;zzz=PALETTE;a002=PALETTE;a004=KISTE")
            .commit()
        val viewModel = OrderViewModel(app)
        assertEquals(mapOf("a001" to "2"), viewModel.quantities)
        assertEquals(mapOf("a001" to OrderUnit.KARTON), viewModel.units)
    }
}
