/*
 * Turns an item-level content-type function into an index lookup by applying it to the entry at
 * items[index].
 */
package de.vallatec.bestellung.ui

internal class ListScreenContentTypeLookup(
                    private val contentType: (Any?) -> Any?,
                    private val items: List<Any?>
                ) : (Int) -> Any? {
                    override fun invoke(index: Int): Any? {
                        return contentType(items[index])
                    }
                }
