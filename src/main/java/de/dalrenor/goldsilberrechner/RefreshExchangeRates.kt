package de.dalrenor.goldsilberrechner

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

// Hintergrundschleife, die die Wechselkurse pflegt: sie ruft regelmaessig frische
// Kurse ab und fuehrt sie mit den bereits vorhandenen zusammen.
internal suspend fun refreshExchangeRates(
    currencies: Map<String, Currency>,
    lifecycle: Lifecycle,
    ratesLoading: MutableState<Boolean>,
    rates: MutableState<Map<String, ExchangeRate>>,
) {
    // Fuer die Basiswaehrung EUR selbst wird kein Kurs geladen.
    val codesToRefresh = currencies.keys - "EUR"
    while (true) {
        // Nur bei aktivem Lifecycle abrufen – im Hintergrund pausiert die Schleife hier.
        lifecycle.awaitActive()
        ratesLoading.value = true

        // Standardmaessig alle zwei Stunden, aber nur, wenn wir auch einen
        // vollstaendigen Satz bekommen (einschliesslich ALLER unterstuetzten Waehrungen).
        // Ansonsten versuchen wir es eine Stunde spaeter erneut.
        var pollMillis: Long
        val hour = 60 * 60 * 1000L

        try {
            // Aktualisiere Wechselkurse fuer alle relevanten Waehrungen.
            val fetched: Map<String, ExchangeRate> = fetchExchangeRates(codesToRefresh)
            // Fetched rates override existing entries, and currencies missing from this fetch keep
            // their last known rate instead of disappearing.
            rates.value = rates.value + fetched
            pollMillis =
                if (fetched.keys.containsAll(codesToRefresh)) {
                    // Standard: Wechselkurse alle zwei Stunden aktualisieren.
                    2 * hour
                } else {
                    // Anderenfalls erneut versuchen, wenn die Aktualisierung unvollstaendig war.
                    hour
                }
        } catch (c: CancellationException) {
            // Rethrown so that cancelling the coroutine stops the loop instead of scheduling
            // another retry.
            throw c
        } catch (e: Exception) {
            // Netz-/Parse-Fehler ignorieren und in einer Stunde erneut versuchen.
            pollMillis = hour
        } finally {
            // Reset on every exit path, including cancellation, so the loading indicator cannot
            // stay on.
            ratesLoading.value = false
        }
        delay(pollMillis)
    }
}
