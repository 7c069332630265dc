package de.vallatec.bestellung

import java.time.LocalDateTime

/** Kopfangaben einer Bestellung. */
data class OrderMeta(
    val besteller: String,
    val empfaenger: String,
    val bemerkung: String,
    val createdAt: LocalDateTime,
)
