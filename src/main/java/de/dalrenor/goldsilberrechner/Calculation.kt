/*
 * Turns typed amounts into BigDecimal using each language's separator rules, and turns a fineness
 * string into a fraction. estimate multiplies weight, grams per unit and that fraction, converts
 * the fine grams to troy ounces and prices them into a Valuation. All steps share one 40-digit
 * half-even context.
 */
package de.dalrenor.goldsilberrechner

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

private val precision = MathContext(40, RoundingMode.HALF_EVEN)
internal val gramsPerTroyOunce = BigDecimal("31.1034768")

fun parseAmount(text: String, language: String): BigDecimal {
    val value = text.trim()
    require(value.length <= 64)
    val thousandsDotDecimalComma =
        Regex("""(?:[0-9]+|[0-9]{1,3}(?:\.[0-9]{3})+)(?:,[0-9]+)?""")
    val thousandsCommaDecimalDot =
        Regex("""(?:[0-9]+|[0-9]{1,3}(?:,[0-9]{3})+)(?:\.[0-9]+)?|\.[0-9]+""")
    val dotDecimal = Regex("""[0-9]+(?:\.[0-9]+)?""")
    // English drops thousands commas, so "1,234.5" becomes 1234.5.
    val normalized = if (language == "en" && thousandsCommaDecimalDot.matches(value)) {
        value.replace(",", "")
    } else if (language != "en" && thousandsDotDecimalComma.matches(value)) {
        value.replace(".", "").replace(',', '.')
    } else if (language == "es" && ',' in value && '.' in value &&
        thousandsCommaDecimalDot.matches(value)) {
        value.replace(",", "")
    } else if (language != "en" && dotDecimal.matches(value)) {
        value
    } else {
        throw IllegalArgumentException("Invalid amount")
    }
    val amount = BigDecimal(normalized)
    require(amount.signum() > 0 && amount <= BigDecimal("1e15"))
    return amount
}

fun purityFactor(purity: String): BigDecimal = if (':' !in purity) {
    // "925" becomes 0.925.
    BigDecimal(purity).movePointLeft(3)
} else {
    // "a:b" form: a * 24 + b parts out of 288
    val match = Regex("""\s*([0-9]{1,2})\s*:\s*([0-9]{1,2})\s*""").matchEntire(purity)
        ?: throw IllegalArgumentException("Invalid silver fineness")
    val twelfths = match.groupValues[1].toInt()
    val parts = match.groupValues[2].toInt()
    // Example: "11:2" gives 11 * 24 + 2 = 266, so the factor is 266/288.
    val totalParts = twelfths * 24 + parts
    require(parts in 0..<24 && totalParts in 1..288)
    BigDecimal.valueOf(totalParts.toLong()).divide(BigDecimal(288), precision)
}

fun estimate(weight: BigDecimal, unitGrams: BigDecimal, purity: String,
             pricePerTroyOunce: BigDecimal): Valuation {
    val fineGrams = weight.multiply(unitGrams, precision).multiply(purityFactor(purity), precision)
    val troyOunces = fineGrams.divide(gramsPerTroyOunce, precision)
    return Valuation(troyOunces.multiply(pricePerTroyOunce, precision), fineGrams, troyOunces)
}
