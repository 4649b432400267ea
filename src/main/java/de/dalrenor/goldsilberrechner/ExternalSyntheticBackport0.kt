package de.dalrenor.goldsilberrechner
