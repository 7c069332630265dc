/*
 * Shows the text the list uses when it has no entries to display; the text depends on the view
 * model's filter state.
 */
package de.vallatec.bestellung.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.vallatec.bestellung.OrderViewModel

internal class ListScreenEmptyMessage(
    private val viewModel: OrderViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            // The text is chosen from viewModel.onlySelected each time this composes: one text for
            // nothing marked yet, another for no article matching the search.
            Text(
                text = if (viewModel.onlySelected) "Noch nichts markiert." else "Kein Artikel passt zur Suche.",
                modifier = Modifier.padding(vertical = 24.dp)
            )
    }
}
