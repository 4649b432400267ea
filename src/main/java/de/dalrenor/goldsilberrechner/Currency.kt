package de.dalrenor.goldsilberrechner

/**
 * Currency display name plus the number of decimal places its amounts use.
 */
data class Currency(val name: String, val decimals: Int)
