/*
 * Resolves a preference id to a file name and a key, and every id goes to the same file.
 */
package app.server

/**
 * Maps a PageIds id to the preferences file and the key of its entry.
 */
object PrefsKeys {
    private const val FILE = "app_settings"

    private val keys = mapOf(
        PageIds.privacyKey() to "privacy_agreed",
        PageIds.guideKey() to "guide_shown",
        PageIds.recommendSettingKey() to "recommend_open",
        PageIds.addressKey() to "server_address",
        PageIds.updateVersion() to "update_version",
        PageIds.search_history_id to "search_history",
        PageIds.debugKey() to "debug_mode",
    )

    fun fileName(id: Int): String = FILE

    /**
     * An id without a named key gets a generated one: for example, 9 gives key_9.
     */
    fun key(id: Int): String = keys[id] ?: "key_$id"
}
