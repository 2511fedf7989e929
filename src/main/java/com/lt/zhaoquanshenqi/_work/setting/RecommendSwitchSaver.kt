/*
 * Writes each recommendation switch value it receives into PrefsStore under the recommendation
 * setting key, acting as a LiveData observer.
 */
package com.lt.zhaoquanshenqi._work.setting

import app.common.PrefsStore
import app.server.PageIds

internal object RecommendSwitchSaver : (Boolean?) -> Unit {

    fun saveRecommendSwitch(isOpen: Boolean?) {
        PrefsStore.putBoolean(
            PageIds.recommendSettingKey(), isOpen!!
        )
    }

    override fun invoke(isOpen: Boolean?) {
        saveRecommendSwitch(isOpen)
    }
}
