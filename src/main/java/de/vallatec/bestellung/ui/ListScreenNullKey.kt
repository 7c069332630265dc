/*
 * Lazily created function that returns null for any item.
 */
package de.vallatec.bestellung.ui

internal val ListScreenNullKey: (Any?) -> Nothing? by lazy {
        { null }
    }
