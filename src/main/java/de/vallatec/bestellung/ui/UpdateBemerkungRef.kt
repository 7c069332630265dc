/*
 * A (String) -> Unit function object that forwards each value to viewModel.updateBemerkung.
 */
package de.vallatec.bestellung.ui

import de.vallatec.bestellung.OrderViewModel

internal class UpdateBemerkungRef(private val viewModel: OrderViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateBemerkung(value)
    }
}
