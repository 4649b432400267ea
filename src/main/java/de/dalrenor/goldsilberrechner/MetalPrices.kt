/*
 * Holds euro gold and silver prices with their update timestamp.
 */
package de.dalrenor.goldsilberrechner

import java.math.BigDecimal

data class MetalPrices(
    val gold: BigDecimal,
    val silver: BigDecimal,
    val updated: String,
)
