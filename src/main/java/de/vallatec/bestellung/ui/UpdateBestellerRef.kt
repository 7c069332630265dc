package de.vallatec.bestellung.ui

import de.vallatec.bestellung.OrderViewModel

/**
 * Passes each edited text unchanged to updateBesteller; it holds no other state.
 */
internal class UpdateBestellerRef(private val viewModel: OrderViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.updateBesteller(p1)
    }
}
