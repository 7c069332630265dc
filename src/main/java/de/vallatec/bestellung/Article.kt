package de.vallatec.bestellung

/**
 * Katalogartikel mit Verpackungseinheit (vp) und Mengeneinheit.
 */
data class Article(
    val id: String,
    val number: String,
    val description: String,
    val vp: String = "",
    val unit: String = "Stück",
)
