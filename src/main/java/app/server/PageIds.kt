/*
 * Hands out the integer ids that PrefsKeys turns into preference keys. Several accessors return
 * the same id, so those features share one stored entry.
 */
package app.server

/**
 * Ids of the stored preference entries; PrefsKeys maps each to its file and key.
 */
object PageIds {
    /** The user has accepted the privacy terms. */
    fun privacyKey(): Int = 1

    // The SDK start, the splash ad and the update check all wait for the accepted privacy terms.
    fun startupKey(): Int = privacyKey()
    /**
     * Writing through any of these aliases changes the privacy entry itself.
     */
    fun splashFlagKey(): Int = privacyKey()
    fun updateTip(): Int = privacyKey()

    fun guideKey(): Int = 2

    /** Recommendation on/off, on by default. */
    fun recommendSettingKey(): Int = 3

    /** The rolling hot-goods hints follow the recommendation switch. */
    val pages: Int
        get() = recommendSettingKey()

    fun addressKey(): Int = 4
    fun updateVersion(): Int = 5
    const val search_history_id: Int = 6
    fun debugKey(): Int = 7
}
