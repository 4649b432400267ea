/*
 * Per-language option tables for the calculator: currencies by code with a display name and
 * decimal places, weight units mapped to grams per unit, and fineness grades written as
 * thousandths. The maps are built with linkedMapOf, so iteration follows the order written here.
 * Unit values are the unitGrams factors estimate expects, and the grades use the plain-number form
 * that purityFactor divides by 1000.
 */
package de.dalrenor.goldsilberrechner

import java.math.BigDecimal

val deCurrencies = linkedMapOf(
    "EUR" to Currency("Euro", 2),
    "CHF" to Currency("Schweizer Franken", 2),
    "USD" to Currency("US-Dollar", 2)
)
/**
 * The Chilean peso, guaraní and CFA franc carry 0 decimals, unlike the others in this map.
 */
val esCurrencies = linkedMapOf(
    "EUR" to Currency("Euro", 2),
    "USD" to Currency("Dólar estadounidense", 2),
    "PAB" to Currency("Balboa panameño", 2),
    "MXN" to Currency("Peso mexicano", 2),
    "COP" to Currency("Peso colombiano", 2),
    "ARS" to Currency("Peso argentino", 2),
    "CLP" to Currency("Peso chileno", 0), "PEN" to Currency("Sol peruano", 2),
    "DOP" to Currency("Peso dominicano", 2), "GTQ" to Currency("Quetzal guatemalteco", 2),
    "CRC" to Currency("Colón costarricense", 2), "HNL" to Currency("Lempira hondureño", 2),
    "NIO" to Currency("Córdoba nicaragüense", 2), "BOB" to Currency("Boliviano", 2),
    "PYG" to Currency("Guaraní paraguayo", 0), "UYU" to Currency("Peso uruguayo", 2),
    "VES" to Currency("Bolívar venezolano", 2), "CUP" to Currency("Peso cubano", 2),
    "XAF" to Currency("Franco CFA de África Central", 0)
)
val enCurrencies = linkedMapOf(
    "USD" to Currency("US dollar", 2), "EUR" to Currency("Euro", 2),
    "INR" to Currency("Indian rupee", 2), "PKR" to Currency("Pakistani rupee", 2),
    "NGN" to Currency("Nigerian naira", 2), "PHP" to Currency("Philippine peso", 2),
    "TZS" to Currency("Tanzanian shilling", 2), "GBP" to Currency("Pound sterling", 2),
    "ZAR" to Currency("South African rand", 2), "KES" to Currency("Kenyan shilling", 2),
    "UGX" to Currency("Ugandan shilling", 0)
)
/**
 * German offers grams only.
 */
val deUnits = linkedMapOf("Gramm (g)" to BigDecimal("1.000000"))
val esUnits = linkedMapOf(
    "Gramo (g)" to BigDecimal("1"),
    "Kilogramo (kg)" to BigDecimal("1000"),
    "Onza troy (oz t)" to gramsPerTroyOunce,
    "Onza común (oz)" to BigDecimal("28.349523125"),
    "Libra (lb)" to BigDecimal("453.59237"),
    "Arroba (25 lb)" to BigDecimal("11339.80925"),
    "Quintal (100 lb)" to BigDecimal("45359.23700"),
    "Quintal métrico (100 kg)" to BigDecimal("100000")
)
/**
 * Troy ounce reuses the constant estimate divides by, so 1 oz t of fine metal gives exactly 1 troy
 * ounce.
 */
val enUnits = linkedMapOf(
    "Gram (g)" to BigDecimal("1"),
    "Troy ounce (oz t)" to gramsPerTroyOunce,
    "Ounce (oz)" to BigDecimal("28.349523125"),
    "Pound (lb)" to BigDecimal("453.59237"),
    "Kilogram (kg)" to BigDecimal("1000")
)

val silverGrades = listOf("999", "950", "935", "925", "920", "900", "835", "830", "800", "750",
    "720", "700", "680", "650", "640", "625", "600", "500", "400", "350", "300", "333", "250", "200", "100")
val goldGrades = listOf("999", "986", "965", "916", "900", "750", "585", "375", "333")
/**
 * Only five of the gold grades have a karat entry, so a lookup for "986" returns null.
 */
val karats = mapOf("999" to 24, "916" to 22, "750" to 18, "585" to 14, "375" to 9)
