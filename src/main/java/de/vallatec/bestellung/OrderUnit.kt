/*
 * Order units whose labels row prints after the quantity.
 */
package de.vallatec.bestellung

/** Bestelleinheit einer Position. */
enum class OrderUnit(val singular: String, val plural: String) {
    STUECK("Stück", "Stück"),
    KARTON("Karton", "Kartons"),
    PALETTE("Palette", "Paletten");

    /**
     * Only exactly 1 picks singular; KARTON.label(0) gives "Kartons".
     */
    fun label(quantity: Int): String = if (quantity == 1) singular else plural
}
