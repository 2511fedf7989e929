/*
 * The events that animateProperty and revealCircular pass to their optional callbacks.
 */
package app.common

/** What happened to an animation, as its callback is told. */
enum class AnimEvent {
    START,
    END,
    CANCEL,
    REPEAT,
    /** The host closed, so the animation was cancelled or never started. */
    ACTIVE_DESTROY,
}
