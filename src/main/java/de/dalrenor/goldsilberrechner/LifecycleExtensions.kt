package de.dalrenor.goldsilberrechner

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.first

/** Suspends until the lifecycle is at least STARTED. */
suspend fun Lifecycle.awaitActive() {
    // Returns at once if the lifecycle is already STARTED or RESUMED. If it never gets there, this
    // suspends until cancelled.
    currentStateFlow.first { it.isAtLeast(Lifecycle.State.STARTED) }
}
