/*
 * A mutable holder whose value starts as null until it is assigned.
 */
package androidx.compose.ui.node

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class Ref<T> {
    var value: T? = null
}
