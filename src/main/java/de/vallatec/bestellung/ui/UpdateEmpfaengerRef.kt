/*
 * A (String) -> Unit function object that forwards each value to viewModel.updateEmpfaenger.
 */
package de.vallatec.bestellung.ui

import de.vallatec.bestellung.OrderViewModel

internal class UpdateEmpfaengerRef(private val viewModel: OrderViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateEmpfaenger(value)
    }
}
