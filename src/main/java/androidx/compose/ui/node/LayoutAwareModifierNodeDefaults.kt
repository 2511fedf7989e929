@file:JvmName("x_2")

package androidx.compose.ui.node

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Both functions have empty bodies and ignore their arguments, so calling them has no effect.
 */
fun ___6(node: LayoutAwareModifierNode?, coordinates: LayoutCoordinates) {
}

fun z(node: LayoutAwareModifierNode?, size: Long) {
}
