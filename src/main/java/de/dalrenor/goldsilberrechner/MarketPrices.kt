/*
 * Fetches gold and silver prices and euro exchange rates over HTTP on the IO dispatcher, and
 * checks them before returning. Both fetchers read through getJson, which throws on any non-200
 * response. Metal prices throw on a wrong status, currency or unit, a bad timestamp, or a price
 * that is not positive. Exchange rates instead skip bad or stale entries.
 */
package de.dalrenor.goldsilberrechner

import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun fetchMetalPrices(): MetalPrices = withContext(Dispatchers.IO) {
    val root = JSONObject(getJson(System.getProperty("prices.url", "https://prices.example/v1/latest")))
    require(root.getString("status") == "success" && root.getString("currency") == "EUR" && root.getString("unit") == "toz")
    val metals = root.getJSONObject("metals")
    val updated = root.getString("updated_at")
    require(parseQuoteTimestamp(updated) != null)
    // Malformed text makes BigDecimal throw NumberFormatException, and a zero or negative price
    // fails require.
    val dec = { text: String? -> BigDecimal(text).also { require(it.signum() > 0) } }
    MetalPrices(dec(metals.getString("gold")), dec(metals.getString("silver")), updated)
}

suspend fun fetchExchangeRates(codes: Set<String>): Map<String, ExchangeRate> = withContext(Dispatchers.IO) {
    val array = JSONArray(getJson(System.getProperty("rates.url", "https://api.frankfurter.dev/v2/rates") + "?base=EUR&quotes=${codes.joinToString(",")}"))
    // This is seven days, or 604,800,000 ms, before now. The L suffix keeps the product in Long.
    val cutoff = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
    val out = mutableMapOf<String, ExchangeRate>()
    for (i in 0 until array.length()) {
        val entry = array.optJSONObject(i) ?: continue
        val quote = entry.optString("quote")
        if (entry.optString("base") != "EUR" || quote !in codes) continue
        entry.optString("rate").toBigDecimalOrNull()?.let { rate ->
            val dateText = entry.optString("date")
            // Strict UTC parsing turns an impossible date such as 2024-02-30 into null instead of
            // rolling it over.
            val date = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false; timeZone = TimeZone.getTimeZone("UTC") }.parse(dateText) }.getOrNull()
            // A later entry for the same quote overwrites an earlier one. Requested codes that are
            // never matched are simply absent.
            if (rate.signum() > 0 && date != null && date.time >= cutoff) out[quote] = ExchangeRate(rate, dateText)
        }
    }
    out
}

// Normalizes fractional seconds and zone offsets, then tries both timestamp patterns.
fun parseQuoteTimestamp(input: String): Date? {
    // For example, 2024-05-01T10:00:00.123456+02:00 becomes 2024-05-01T10:00:00.123+0200, which
    // matches the first pattern.
    val normalized = input
        .replace(Regex("(\\.\\d{3})\\d+"), "$1")
        .replace(Regex("([+-]\\d{2}):(\\d{2})$"), "$1$2")
        .replace(Regex("Z$"), "+0000")
    return listOf("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ").firstNotNullOfOrNull { pattern ->
        runCatching { SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }.parse(normalized) }.getOrNull()
    }
}

private fun getJson(url: String): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 5000
        connection.readTimeout = 10000
        connection.setRequestProperty("Accept", "application/json")
        check(connection.responseCode == HttpURLConnection.HTTP_OK)
        return connection.inputStream.bufferedReader().use { it.readText() }
    } finally {
        connection.disconnect()
    }
}
