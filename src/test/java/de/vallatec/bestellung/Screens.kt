package de.vallatec.bestellung

import android.app.Application
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider

internal typealias AppRule = AndroidComposeTestRule<*, MainActivity>

internal val MainActivity.viewModel: OrderViewModel
    get() = ViewModelProvider(this)[OrderViewModel::class.java]

internal val AppRule.viewModel: OrderViewModel
    get() = activity.viewModel

/**
 * Robolectric keeps the view-model factory, and with it the first test's application and its
 * saved order, from one test to the next: each screen test forgets that order when it ends.
 */
internal fun MainActivity.forgetSavedOrder() {
    viewModel.getApplication<Application>().getSharedPreferences("order", 0).edit().clear().commit()
}
