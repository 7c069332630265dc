package de.vallatec.bestellung

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel

/**
 * Selection and order-header state with persistence across restarts.
 *
 * Articles are identified for persistence by their `id`.
 */
class OrderViewModel(app: Application) : AndroidViewModel(app) {

    private val prefs = app.getSharedPreferences("order", Context.MODE_PRIVATE)

    // id -> quantity as typed by the user (may be empty/invalid while editing)
    var quantities by mutableStateOf(loadQuantities())
        private set

    // id -> unit. Absent means OrderUnit.STUECK.
    // Only meaningful for selected articles, so units of deselected items are dropped.
    var units by mutableStateOf(loadUnits())
        private set
    var query by mutableStateOf("")
    var onlySelected by mutableStateOf(false)

    var besteller by mutableStateOf(prefs.getString("besteller", "") ?: "")
    var empfaenger by mutableStateOf(prefs.getString("empfaenger", "") ?: "")
    var bemerkung by mutableStateOf(prefs.getString("bemerkung", "") ?: "")

    /** Order lines for the current selection. */
    val lines: List<OrderLine>
        get() = Catalog.lines(quantities, units)

    // True if any selected article has no positive quantity.
    val missingQuantity: Boolean
        get() = quantities.values.any { (it.toIntOrNull() ?: 0) <= 0 }

    fun visibleArticles(): List<Article> {
        val q = query.trim()
        return Catalog.articles.filter { a ->
            (!onlySelected || quantities.containsKey(a.id)) &&
                (q.isEmpty() || a.description.contains(q, true) || a.number.contains(q, true))
        }
    }

    /** Effective unit for an article: a stored choice, otherwise STUECK. */
    fun unitFor(id: String): OrderUnit = units[id] ?: OrderUnit.STUECK

    /**
     * Sets the unit for an article. This is only allowed for articles with a positive
     * quantity - a unit choice on an unselected article would sit unnoticed in the saved
     * selection and take effect later without the user seeing it.
     */
    fun setUnit(id: String, unit: OrderUnit) {
        val qty = quantities[id]?.toIntOrNull() ?: 0
        if (qty < 1) return
        units = units + (id to unit)
        persistUnits()
    }

    fun toggle(article: Article, checked: Boolean) {
        if (checked) {
            val existing = quantities[article.id]
            quantities = quantities + (article.id to existing.orEmpty().ifEmpty { "1" })
        } else {
            quantities = quantities - article.id
            units = units - article.id
            persistUnits()
        }
        persistQuantities()
    }

    fun editQuantity(id: String, raw: String) {
        if (!quantities.containsKey(id)) return
        val digits = raw.filter { it.isDigit() }.take(5)
        quantities = quantities + (id to digits)
        persistQuantities()
    }

    fun step(id: String, delta: Int) {
        val current = quantities[id]?.toIntOrNull() ?: 0
        val next = (current + delta).coerceAtLeast(0)
        if (next == 0) {
            quantities = quantities - id
            units = units - id
            persistUnits()
        } else {
            quantities = quantities + (id to next.toString())
        }
        persistQuantities()
    }

    fun clearSelection() {
        quantities = emptyMap()
        units = emptyMap()
        persistQuantities()
        persistUnits()
    }

    fun updateBesteller(value: String) {
        besteller = value
        prefs.edit { putString("besteller", value) }
    }

    fun updateEmpfaenger(value: String) {
        empfaenger = value
        prefs.edit { putString("empfaenger", value) }
    }

    fun updateBemerkung(value: String) {
        bemerkung = value
        prefs.edit { putString("bemerkung", value) }
    }

    private fun loadUnits(): Map<String, OrderUnit> {
        val saved = prefs.getString("units", "").orEmpty()
        if (saved.isBlank()) return emptyMap()
        val validIds = Catalog.articles.map { it.id }.toSet()
        return saved.split(';').mapNotNull { pair ->
            val parts = pair.split('=')
            if (parts.size != 2 || parts[0] !in validIds || parts[0] !in quantities) return@mapNotNull null
            val unit = runCatching { OrderUnit.valueOf(parts[1]) }.getOrNull()
                ?: return@mapNotNull null
            parts[0] to unit
        }.toMap()
    }

    private fun persistUnits() {
        prefs.edit {
            putString("units", units.entries.joinToString(";") { (id, unit) ->
                "$id=${unit.name}"
            })
        }
    }

    private fun loadQuantities(): Map<String, String> {
        val saved = prefs.getString("qty", "").orEmpty()
        if (saved.isBlank()) return emptyMap()
        val validIds = Catalog.articles.map { it.id }.toSet()
        return saved.split(';').mapNotNull { pair ->
            val parts = pair.split('=')
            if (parts.size != 2 || parts[0] !in validIds) return@mapNotNull null
            val qty = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return@mapNotNull null
            parts[0] to qty.toString()
        }.toMap()
    }

    private fun persistQuantities() {
        val encoded = quantities
            .mapNotNull { (id, qty) -> qty.toIntOrNull()?.takeIf { it > 0 }?.let { "$id=$it" } }
            .joinToString(";")
        prefs.edit { putString("qty", encoded) }
    }
}
