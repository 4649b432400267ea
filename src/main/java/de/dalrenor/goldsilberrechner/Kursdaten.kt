/*
 * Immutable value pairing a gold and a silver number with an update text.
 */
package de.dalrenor.goldsilberrechner

/**
 * As a data class, equals, hashCode, toString and copy use all three fields.
 */
data class Kursdaten(
    val gold: Double,
    val silber: Double,
    val aktualisiert: String
)
