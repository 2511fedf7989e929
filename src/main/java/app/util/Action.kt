package app.util

/** A callback without arguments. */
typealias Action = () -> Unit
