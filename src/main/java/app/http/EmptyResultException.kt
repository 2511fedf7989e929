package app.http

/** Thrown when a request succeeds but carries no result. */
class EmptyResultException(message: String? = null) : RuntimeException(message)
