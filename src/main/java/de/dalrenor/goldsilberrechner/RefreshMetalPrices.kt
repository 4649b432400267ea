package de.dalrenor.goldsilberrechner

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Hält die Edelmetallpreise aktuell: Abruf, sobald der Lifecycle aktiv ist,
 * danach alle 15 Minuten erneut. Das Timer-Muster entspricht [refreshExchangeRates].
 */
internal suspend fun refreshMetalPrices(
    lifecycle: Lifecycle,
    metalLoading: MutableState<Boolean>,
    market: MutableState<MetalPrices>,
) {
    val minute = 60_000L
    while (true) {
        // Nur bei aktivem Lifecycle abrufen – im Hintergrund pausiert die Schleife hier.
        lifecycle.awaitActive()
        metalLoading.value = true
        try {
            market.value = fetchMetalPrices()
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            // Netz-/Parse-Fehler ignorieren – naechster Versuch nach 15 min.
        } finally {
            // Runs on success, failure and cancellation, so the flag is never left true; on
            // failure the previous prices stay in market.
            metalLoading.value = false
        }
        delay(15 * minute)   // 15 min zwischen den Preis-Checks
    }
}
