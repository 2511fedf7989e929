/*
 * A modifier element that supplies a value under a modifier-local key.
 */
package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

@Stable
interface ModifierLocalProvider<T> : Modifier.Element {
    val key: ProvidableModifierLocal<T>
    val value: T
}
