/*
 * run has an empty body, so calling it has no effect.
 */
package app.common

/**
 * The startup work App.initApp runs after the app scope exists.
 */
class StartupTask {
    fun run() {
        // The app has no startup work beyond what initApp starts itself.
    }
}
