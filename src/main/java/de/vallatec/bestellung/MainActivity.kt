/*
 * Hosts the Compose UI in a single activity that switches between a list screen and a preview
 * screen, both sharing one view model. A saveable boolean picks which screen is shown, and each
 * screen's callback flips it.
 */
package de.vallatec.bestellung

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import de.vallatec.bestellung.ui.BestellungTheme
import de.vallatec.bestellung.ui.ListScreen
import de.vallatec.bestellung.ui.PreviewScreen

class MainActivity : ComponentActivity() {

    /**
     * viewModels() scopes the model to this activity, so it outlives configuration changes and
     * both screens read the same instance.
     */
    private val viewModel: OrderViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            BestellungTheme {
                // Umschalten zwischen Liste und Vorschau
                var showPreview by rememberSaveable { mutableStateOf(false) }

                if (showPreview) {
                    PreviewScreen(viewModel = viewModel, onBack = { showPreview = false })
                } else {
                    ListScreen(viewModel = viewModel, onContinue = { showPreview = true })
                }
            }
        }
    }
}
