/*
 * Draws the list entry at a given index as an ArticleRow tied to the view model, followed by a
 * divider in the Line colour.
 */
package de.vallatec.bestellung.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import de.vallatec.bestellung.Article
import de.vallatec.bestellung.OrderViewModel

internal class ListScreenItemContent(
                        private val items: List<Any?>,
                        private val viewModel: OrderViewModel
                    ) {
                        @Composable
                        operator fun invoke(
                            scope: LazyItemScope,
                            index: Int
                        ) {
                            // The cast requires every entry of items to be an Article; any other
                            // value, null included, fails with an exception while the row is being
                            // composed.
                            val item = items[index] as Article
                            ArticleRow(
                                article = item,
                                viewModel = viewModel
                            )
                            HorizontalDivider(color = Line)
                        }
                    }
