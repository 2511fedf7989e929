package app.reflect

import kotlin.reflect.KProperty

/** A reference to a property, as a delegate receives it. */
typealias PropertyRef = KProperty<*>
