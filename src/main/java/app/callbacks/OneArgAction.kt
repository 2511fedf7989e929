package app.callbacks

/** A callback taking one argument. */
typealias OneArgAction = (Any?) -> Unit
