/*
 * A (String) -> Unit function object that forwards each value to viewModel.updateBesteller.
 */
package de.vallatec.bestellung.ui

import de.vallatec.bestellung.OrderViewModel

internal class UpdateBestellerRef(private val viewModel: OrderViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateBesteller(value)
    }
}
