package de.vallatec.bestellung

import android.app.Application
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

internal val MainActivity.viewModel: OrderViewModel
    get() = ViewModelProvider(this)[OrderViewModel::class.java]

/**
 * Robolectric keeps static state from one test to the next: the view-model factory, with the first
 * test's application and its saved order, and FileProvider's paths, with the first test's cache
 * folder. Each screen test forgets both when it ends.
 */
internal fun MainActivity.forgetSavedOrder() {
    viewModel.getApplication<Application>().getSharedPreferences("order", 0).edit().clear().commit()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
