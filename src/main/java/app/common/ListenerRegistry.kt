/*
 * Keeps lists of listeners under keys. Removal takes a key-listener pair.
 */
package app.common

import java.util.HashMap
import java.util.LinkedList

object ListenerRegistry {

    private val listeners = HashMap<Any?, LinkedList<Any?>>()

    /**
     * Does nothing when the key has no list. Removes only the first matching listener.
     */
    fun removeListener(pair: Pair<Any?, Any?>) {
        listeners[pair.first]?.remove(pair.second)
    }

}
