/*
 * Empty top-level placement and remeasure hooks, grouped by @file:JvmName into one JVM class named
 * LayoutAwareModifierNodeDefaults.
 */
@file:JvmName("LayoutAwareModifierNodeDefaults")

package androidx.compose.ui.node

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Both functions have empty bodies and ignore their arguments, so calling them has no effect.
 */
fun onPlaced(node: LayoutAwareModifierNode?, coordinates: LayoutCoordinates) {
}

fun onRemeasured(node: LayoutAwareModifierNode?, size: Long) {
}
