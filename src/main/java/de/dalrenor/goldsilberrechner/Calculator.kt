/*
 * Builds the calculator screen. It picks currency and unit tables by the device language, starts
 * loading metal prices and exchange rates when first composed, and keeps every form field in
 * remembered Compose state. The shown price is the EUR metal price times the chosen currency's
 * rate. Pressing Calculate parses the typed weight, and the own price when the historical box is
 * ticked, passes them to estimate and stores three formatted lines as outcome. Choice is the
 * read-only dropdown shared by unit, fineness and currency, and it reports the chosen key back
 * through onSelect.
 */
package de.dalrenor.goldsilberrechner

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import java.math.BigDecimal
import java.text.DateFormat
import kotlinx.coroutines.launch

@Composable
fun Calculator(lifecycle: Lifecycle) {
    val context = LocalContext.current
    val locale = LocalConfiguration.current.locales[0]
    val language = locale.language
    // Only Spanish and English have their own tables; every other language, German included, falls
    // back to the German ones.
    val currencies = when (language) { "es" -> esCurrencies; "en" -> enCurrencies; else -> deCurrencies }
    val units = when (language) { "es" -> esUnits; "en" -> enUnits; else -> deUnits }
    // Zero prices with an empty timestamp stand for nothing loaded yet; livePrice below treats a
    // non-positive price as unavailable.
    val market = remember { mutableStateOf(MetalPrices(BigDecimal.ZERO, BigDecimal.ZERO, "")) }
    val rates = remember { mutableStateOf(mapOf<String, ExchangeRate>()) }
    val metalLoading = remember { mutableStateOf(false) }
    val ratesLoading = remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once when the screen enters composition. The metal refresh is
    // launched as a child coroutine, so both refreshes run at the same time and the rates do not
    // wait for the metal prices.
    LaunchedEffect(Unit) {
        launch { refreshMetalPrices(lifecycle, metalLoading, market) }
        refreshExchangeRates(currencies, lifecycle, ratesLoading, rates)
    }
    var gold by remember { mutableStateOf(true) }
    var weight by remember { mutableStateOf("") }
    // The defaults are the first keys, so the order of the units and currencies maps decides both
    // the starting selection and what Reset restores.
    var unit by remember { mutableStateOf(units.keys.first()) }
    // Gold is the starting metal, so the grade starts at the first gold grade; the metal radio
    // buttons and Reset always set metal and grade together.
    var grade by remember { mutableStateOf(goldGrades[0]) }
    var code by remember { mutableStateOf(currencies.keys.first()) }
    var historical by remember { mutableStateOf(false) }
    var ownPrice by remember { mutableStateOf("") }
    var outcome by remember { mutableStateOf(listOf<String>()) }
    val decimals = currencies.getValue(code).decimals
    // Uses the device locale with grouping, e.g. 2000 with 2 digits becomes 2.000,00 in German and
    // 2,000.00 in English.
    fun format(value: BigDecimal, digits: Int) = String.format(locale, "%,.${digits}f", value)
    val eurPrice = if (gold) market.value.gold else market.value.silver
    // EUR needs no rate. For any other code, a missing entry leaves rate null, which makes
    // livePrice null and the screen show the unavailable text.
    val rate = if (code == "EUR") BigDecimal.ONE else rates.value[code]?.factor
    // E.g. gold at 2000 EUR with a USD factor of 1.5 gives 3000 USD.
    val livePrice = if (rate != null && eurPrice.signum() > 0) eurPrice.multiply(rate) else null

    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.metal))
        Row(verticalAlignment = Alignment.CenterVertically) {
            for ((isGold, label) in listOf(true to R.string.gold, false to R.string.silver)) {
                // Switching metal also resets the fineness to that metal's first grade, since the
                // old grade may not be in the other metal's list.
                RadioButton(gold == isGold, { gold = isGold; grade = (if (isGold) goldGrades else silverGrades)[0] })
                Text(stringResource(label))
            }
        }
        OutlinedTextField(weight, { weight = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.weight)) })
        Choice(R.string.unit, units.keys.associateWith { it }, unit) { unit = it }
        // Gold grades found in karats show the karat text, silver 925 shows the sterling text, and
        // every other grade shows as it is.
        Choice(R.string.fineness, (if (gold) goldGrades else silverGrades).associateWith {
            val karat = karats[it]
            if (gold && karat != null) stringResource(R.string.karat, it, karat)
            else if (!gold && it == "925") stringResource(R.string.sterling, it) else it
        }, grade) { grade = it }
        Choice(R.string.currency, currencies.mapValues { "${it.key} - ${it.value.name}" }, code) { code = it }
        // The loading text wins while either refresh is running. The rate-date getValue is reached
        // only when rates holds code, because a missing rate would already have made livePrice
        // null.
        Text(when {
            metalLoading.value || ratesLoading.value -> stringResource(R.string.loading)
            livePrice == null -> stringResource(R.string.unavailable)
            else -> stringResource(R.string.price, format(livePrice, decimals), code) + " " +
                stringResource(R.string.metal_date, DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT, locale).format(parseQuoteTimestamp(market.value.updated)!!)) +
                if (code == "EUR") "" else " " + stringResource(R.string.exchange_date, rates.value.getValue(code).date)
        })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(historical, { historical = it })
            Text(stringResource(R.string.historical))
        }
        // The own-price field appears only while the box is ticked. Its text stays in ownPrice
        // when hidden, and Calculate ignores it unless historical is true.
        if (historical) {
            OutlinedTextField(ownPrice, { ownPrice = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.historical_input)) })
        }
        Row {
            Button({
                // Parse failures from either field arrive as IllegalArgumentException and become
                // the single invalid-input line; a missing live price gives the unavailable line
                // instead.
                outcome = try {
                    val amount = parseAmount(weight, language)
                    // With the box ticked, only the typed price is used, so a result is possible
                    // even when no live price has loaded.
                    val price = if (historical) parseAmount(ownPrice, language) else livePrice
                    if (price == null) listOf(context.getString(R.string.unavailable))
                    else with(estimate(amount, units.getValue(unit), grade, price)) {
                        listOf(context.getString(R.string.result, format(value, decimals), code),
                            context.getString(R.string.fine_weight, format(grams, 2)),
                            context.getString(R.string.fine_ounces, format(troyOunces, 4)))
                    }
                } catch (e: IllegalArgumentException) {
                    listOf(context.getString(R.string.invalid))
                }
            }) { Text(stringResource(R.string.calculate)) }
            Button({
                // Puts every field back to its initial default and clears outcome; the loaded
                // prices and rates are kept.
                gold = true; weight = ""; unit = units.keys.first(); grade = goldGrades[0]
                code = currencies.keys.first(); historical = false; ownPrice = ""; outcome = listOf()
            }, Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.reset)) }
        }
        outcome.forEach { Text(it) }
        listOf(R.string.manual, R.string.notice, R.string.data_source, R.string.website, R.string.author,
            R.string.copyright, R.string.app_version).forEach { Text(stringResource(it)) }
    }
}

/**
 * Read-only dropdown: the field shows the text for selected, and the menu lists every option and
 * hands its key to onSelect. options must contain selected, since getValue throws otherwise.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Choice(label: Int, options: Map<String, String>, selected: String, onSelect: (String) -> Unit) {
    // Each Choice has its own open state, so opening one dropdown leaves the others closed.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded, { expanded = it }) {
        // The PrimaryNotEditable anchor makes a tap on the field open the menu; the empty
        // onValueChange is enough because readOnly blocks typing.
        OutlinedTextField(options.getValue(selected), {}, Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true, label = { Text(stringResource(label)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) })
        ExposedDropdownMenu(expanded, { expanded = false }) {
            // Choosing an item reports its key and then closes the menu.
            options.forEach { (key, text) -> DropdownMenuItem({ Text(text) }, { onSelect(key); expanded = false }) }
        }
    }
}
