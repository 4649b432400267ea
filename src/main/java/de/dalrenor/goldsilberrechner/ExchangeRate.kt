package de.dalrenor.goldsilberrechner

import java.math.BigDecimal

/**
 * Conversion factor paired with the date string it applies to.
 */
data class ExchangeRate(val factor: BigDecimal, val date: String)
