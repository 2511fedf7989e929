package app.text

/** A range of text positions; end is used as the exclusive end of a span. */
typealias TextRange = IntRange

val TextRange.end: Int
    get() = endInclusive
