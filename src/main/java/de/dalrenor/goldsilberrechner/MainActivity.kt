/*
 * Entry activity that sets the Compose content to the Calculator screen inside the app theme and
 * passes the activity's lifecycle to Calculator.
 */
package de.dalrenor.goldsilberrechner

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import de.dalrenor.goldsilberrechner.ui.theme.GoldSilberRechnerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { GoldSilberRechnerTheme { Calculator(lifecycle) } }
    }
}
