/*
 * Unit tests for the parsing, purity, valuation and network rules behind the calculator. Each test
 * instance runs an HTTP server on a free local port; it answers every path with the current body
 * and counts requests, and both URL properties point at it. The fetch tests set body before each
 * call. The refresh test drives both refresh functions with a hand-built started lifecycle and
 * plain state holders.
 */
package de.dalrenor.goldsilberrechner

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.*
import com.sun.net.httpserver.HttpServer
import java.math.*
import java.net.InetSocketAddress
import java.time.LocalDate
import kotlinx.coroutines.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private var body = ""
    private var requests = 0
    /**
     * JUnit creates a new instance per test, so each test gets its own server and port, stopped
     * again by stopServer.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests++
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
        // Both URLs end at the root context, so metal and rate requests receive the same body.
        System.setProperty("prices.url", "http://127.0.0.1:${address.port}/")
        System.setProperty("rates.url", "http://127.0.0.1:${address.port}/")
    }

    @After fun stopServer() = server.stop(0)

    @Test fun parseAmountFollowsLanguage() {
        // English and Spanish read commas as grouping and dots as decimals, German the other way
        // round; German also accepts 10.5 as ten and a half.
        assertEquals(BigDecimal("1234.5"), parseAmount("1,234.5", "en"))
        assertEquals(BigDecimal("1234.5"), parseAmount("1.234,5", "de"))
        assertEquals(BigDecimal("2000"), parseAmount(" 2.000 ", "de"))
        assertEquals(BigDecimal("10.5"), parseAmount("10.5", "de"))
        assertEquals(BigDecimal("1234.5"), parseAmount("1,234.5", "es"))
        // Expected rejections: empty, zero, letters, the other language's grouping, a 16-digit
        // integer part and 65 digits.
        for ((text, language) in listOf("" to "de", "0,0" to "de", "abc" to "en", "1.234,5" to "en",
            "1,234.5" to "de", "1000000000000000,1" to "de", "1".repeat(65) to "en")) {
            assertThrows(text, IllegalArgumentException::class.java) { parseAmount(text, language) }
        }
    }

    @Test fun purityFactorTakesGradesAndTwelfths() {
        assertEquals(BigDecimal("0.925"), purityFactor("925"))
        // A form a:b is expected to equal (24a + b) / 288, here (192 + 12) / 288 = 204/288 to 40
        // significant digits; 12:0 comes out as exactly 1.
        assertEquals(BigDecimal(204).divide(BigDecimal(288), MathContext(40)), purityFactor(" 8 : 12 "))
        assertEquals(0, BigDecimal.ONE.compareTo(purityFactor("12:0")))
        // Expected rejections: a second part of 24, a zero total, a total above one and a missing
        // second part.
        for (text in listOf("8:24", "0:0", "12:1", "8:")) {
            assertThrows(text, IllegalArgumentException::class.java) { purityFactor(text) }
        }
    }

    @Test fun estimateGivesValueFineGramsAndOunces() {
        // 10 units of 31.1034768 g are 311.034768 g. 0.999 of that is 310.723733232 g fine, which
        // is 9.99 troy ounces and, at 2000 each, 19980.
        val valuation = estimate(BigDecimal("10"), BigDecimal("31.1034768"), "999", BigDecimal("2000"))
        assertEquals(listOf("19980", "310.723733232", "9.99"),
            listOf(valuation.value, valuation.grams, valuation.troyOunces).map { it.stripTrailingZeros().toPlainString() })
    }

    @Test fun parseQuoteTimestampNormalizesFractionAndZone() {
        // Microseconds are cut to milliseconds and a +01:00 offset maps to the same instant; text
        // without T and zone gives null.
        val time = parseQuoteTimestamp("2025-12-12T10:00:00.123Z")!!.time
        assertEquals(time, parseQuoteTimestamp("2025-12-12T10:00:00.123456Z")?.time)
        assertEquals(time, parseQuoteTimestamp("2025-12-12T11:00:00.123+01:00")?.time)
        assertNull(parseQuoteTimestamp("2025-12-12 10:00"))
    }

    @Test fun fetchMetalPricesAcceptsOnlyValidQuotes() = runBlocking {
        val good = """{"status":"success","currency":"EUR","unit":"toz","metals":{"gold":2000.5,"silver":25},
            "updated_at":"2025-12-12T10:00:00Z"}"""
        body = good
        assertEquals(MetalPrices(BigDecimal("2000.5"), BigDecimal("25"), "2025-12-12T10:00:00Z"), fetchMetalPrices())
        // Each pair rewrites the valid body, and every rewritten body must make the fetch fail.
        // replace changes every occurrence, so the 25 pair also alters the year 2025.
        for ((from, to) in listOf("success" to "error", "EUR" to "USD", "toz" to "g", "25" to "-25", ":00Z" to "Z")) {
            body = good.replace(from, to)
            assertTrue(to, runCatching { fetchMetalPrices() }.isFailure)
        }
    }

    @Test fun fetchExchangeRatesSkipsBadEntries() = runBlocking {
        val today = LocalDate.now()
        // Only USD may survive. Each other entry differs from it in one way: CHF has base USD, GBP
        // was not asked for, INR has rate 0, PKR a text rate, ZAR is eight days old and KES an
        // impossible date.
        body = """[{"date":"$today","base":"EUR","quote":"USD","rate":1.5},
            {"date":"$today","base":"USD","quote":"CHF","rate":1}, {"date":"$today","base":"EUR","quote":"GBP","rate":1},
            {"date":"$today","base":"EUR","quote":"INR","rate":0}, {"date":"$today","base":"EUR","quote":"PKR","rate":"x"},
            {"date":"${today.minusDays(8)}","base":"EUR","quote":"ZAR","rate":1},
            {"date":"2025-02-30","base":"EUR","quote":"KES","rate":1}]"""
        assertEquals(mapOf("USD" to ExchangeRate(BigDecimal("1.5"), "$today")),
            fetchExchangeRates(setOf("USD", "CHF", "INR", "PKR", "ZAR", "KES")))
    }

    @Test fun failedOrPartialRefreshKeepsLastValues() = runBlocking {
        // The same [] body answers both the metal and the rate request.
        body = "[]"
        val owner = object : LifecycleOwner {
            // createUnsafe builds a registry without its main-thread check; STARTED is the state
            // Lifecycle.awaitActive waits for.
            override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.STARTED }
        }
        val prices = mutableStateOf(MetalPrices(BigDecimal.ONE, BigDecimal.ONE, ""))
        val rates = mutableStateOf(mapOf("USD" to ExchangeRate(BigDecimal.ONE, "")))
        val metalLoading = mutableStateOf(false)
        val ratesLoading = mutableStateOf(false)
        val loops = listOf(launch { refreshMetalPrices(owner.lifecycle, metalLoading, prices) },
            launch { refreshExchangeRates(deCurrencies, owner.lifecycle, ratesLoading, rates) })
        // Waits until both endpoints have been asked at least once and neither loading flag is
        // set, then cancels both coroutines.
        withTimeout(10_000) { while (requests < 2 || metalLoading.value || ratesLoading.value) delay(10) }
        loops.forEach { it.cancel() }
        // The earlier values must stay in place after the unusable responses.
        assertEquals(MetalPrices(BigDecimal.ONE, BigDecimal.ONE, ""), prices.value)
        assertEquals(mapOf("USD" to ExchangeRate(BigDecimal.ONE, "")), rates.value)
    }
}
