/*
 * Holds a value alongside a weight in grams and troy ounces.
 */
package de.dalrenor.goldsilberrechner

import java.math.BigDecimal

data class Valuation(
    val value: BigDecimal,
    val grams: BigDecimal,
    val troyOunces: BigDecimal,
)
