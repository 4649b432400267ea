/*
 * Drives the calculator through MainActivity under Robolectric in German, with one test each in
 * English and Spanish. The price server runs as a separate Java process, started once per class,
 * and the test points the prices.url and rates.url system properties at it. Its data gives gold
 * 2000, silver 25 and a USD rate of 1.5. The helpers scroll to a node before acting on it, and
 * awaitText polls for up to ten seconds because prices arrive asynchronously. StartApp only
 * launches the activity and prints its semantics tree.
 */
package de.dalrenor.goldsilberrechner

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import java.text.DateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The jobs through MainActivity, against the stand-in of stubs/. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de")
class CalculatorTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        private lateinit var server: Process
        private lateinit var port: String

        @BeforeClass @JvmStatic fun startServer() {
            val data = File.createTempFile("prices", ".properties").apply { writeText("gold=2000\nsilver=25\nUSD=1.5\n") }
            // Port 0 lets the system pick a free port; the java launcher runs the source file
            // directly, resolved from the working directory.
            server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PriceServer.java", "0", data.path).start()
            // The first line the server prints carries the chosen port, so this read blocks until
            // it is listening.
            port = server.inputStream.bufferedReader().readLine().substringAfter("listening on ")
            pointAt(port)
        }

        @AfterClass @JvmStatic fun stopServer() = server.destroy()

        private fun pointAt(port: String) {
            System.setProperty("prices.url", "http://127.0.0.1:$port/v1/latest")
            System.setProperty("rates.url", "http://127.0.0.1:$port/v2/rates")
        }
    }

    /**
     * showsUnavailableWithoutServer redirects the URLs, so every test ends by pointing them back
     * at the server.
     */
    @After fun restoreServer() = pointAt(port)

    /**
     * Scrolls first, because the column scrolls and the node may lie outside the visible part.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun type(label: Int, text: String) =
        rule.onNodeWithText(rule.activity.getString(label)).performScrollTo().performTextInput(text)
    /**
     * Counts nodes whose text contains the given text, so count lets a test wait for the same text
     * in several places.
     */
    private fun awaitText(text: String, count: Int = 1) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size >= count
    }
    private fun valuate(weight: String, ownPrice: String) {
        type(R.string.weight, weight)
        // The historical checkbox is the only toggleable node; Compose radio buttons are
        // selectable, not toggleable.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        type(R.string.historical_input, ownPrice)
        click(rule.activity.getString(R.string.calculate))
    }

    @Test fun startsWithLivePriceAndQuoteTime() {
        awaitText("Gold-Silber-Rechner")
        // The server stamps each quote with the current time, so the shown date-time starts with
        // today's date in German medium format.
        awaitText("Preis: 2.000,00 EUR je oz t Stand: " + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format(Date()))
        click("999 (24 Karat)")
        click("585 (14 Karat)")
        // Index 1 is the silver radio button; choosing it resets the fineness to 999 and the price
        // to 25,00 EUR.
        rule.onAllNodes(isSelectable())[1].performClick()
        awaitText("Preis: 25,00 EUR")
        click("999")
        click("925 (Sterling)")
    }

    @Test fun convertsToOtherCurrency() {
        click("EUR - Euro")
        click("USD - US-Dollar")
        // 2000 EUR times the rate 1.5 gives 3.000,00 USD.
        awaitText("Preis: 3.000,00 USD je oz t")
        awaitText("Kurs vom " + LocalDate.now())
    }

    @Test fun valuesAtLivePrice() {
        awaitText("Preis: 2.000,00 EUR")
        type(R.string.weight, "10")
        click("Berechnen")
        // 10 g at 999 gives 9,99 g fine; 9.99 / 31.1034768 ≈ 0,3212 oz t, and that times 2000 ≈
        // 642,37 EUR.
        awaitText("Wert: 642,37 EUR")
        awaitText("Feingewicht: 9,99 g")
        awaitText("Feinunzen: 0,3212 oz t")
    }

    @Test fun valuesAtOwnPrice() {
        click("999 (24 Karat)")
        click("750 (18 Karat)")
        valuate("10", "3.000")
        // At 750, 10 g hold 7.5 g fine, about 0.24113 oz t, worth 723,39 at the typed 3.000.
        awaitText("Wert: 723,39 EUR")
    }

    @Test fun showsUnavailableWithoutServer() {
        // No test server answers on port 9, and recreate restarts the screen so it loads again
        // from there. Both the price line and the result show the unavailable text, hence two
        // matches.
        pointAt("9")
        rule.activityRule.scenario.recreate()
        type(R.string.weight, "10")
        click("Berechnen")
        awaitText("Kein Preis verfügbar", 2)
    }

    @Test fun rejectsWrongInput() {
        // An own price of 0 must be rejected, and afterwards a non-numeric weight with a valid
        // price must be rejected too.
        valuate("10", "0")
        awaitText("Ungültige Eingabe")
        // The fields are found by their current text, 10 and 0.
        rule.onNodeWithText("10").performTextReplacement("abc")
        rule.onNodeWithText("0").performTextReplacement("2000")
        click("Berechnen")
        awaitText("Ungültige Eingabe")
    }

    @Test fun resets() {
        click("EUR - Euro")
        click("USD - US-Dollar")
        valuate("10", "2000")
        // Reset must bring back the first currency and clear both the weight and the result lines.
        click("Zurücksetzen")
        awaitText("EUR - Euro")
        rule.onNodeWithText("10").assertDoesNotExist()
        rule.onNodeWithText("Wert", substring = true).assertDoesNotExist()
    }

    @Test @Config(qualifiers = "en") fun english() {
        awaitText("USD - US dollar")
        click("Gram (g)")
        click("Troy ounce (oz t)")
        // English reads commas as grouping: 1234.5 oz t at 999 hold 1233.2655 fine ounces, and
        // times 2000 that gives 2,466,531.00 in the default currency USD.
        valuate("1,234.5", "2,000")
        awaitText("Value: 2,466,531.00 USD")
    }

    @Test @Config(qualifiers = "es") fun spanish() {
        awaitText("Gramo (g)")
        click("EUR - Euro")
        // Checks that Spanish brings its own currency names.
        awaitText("PAB - Balboa panameño")
    }

    @Test fun showsAbout() {
        awaitText("Ohne Gewähr, keine Anlageberatung.")
    }
}

/** Starts the app (see README) and prints its screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // A fixed three-second pause lets loading settle before the tree is printed.
        Thread.sleep(3000)
        println(rule.onRoot().printToString())
    }
}
