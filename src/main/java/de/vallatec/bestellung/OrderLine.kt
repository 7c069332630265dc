package de.vallatec.bestellung

/** Eine Position der Bestellung. */
data class OrderLine(
    val article: Article,
    val quantity: Int,
    val unit: OrderUnit = OrderUnit.STUECK,
)
