/*
 * Backs ViewFinder with an Activity and ties two cleanup callbacks to that Activity's destroy
 * event.
 */
package com.cytavel.kace

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import views.ViewFinder

/**
 * 按 id 在 Activity 中查找 View；Activity 销毁时依次回调 onViewDestroy 与 onComponentDestroy
 */
class AndroidExtensionsActivity(private val activity: Activity, onViewDestroy: () -> Unit, onComponentDestroy: () -> Unit ) : ViewFinder {

    init {
        // An Activity that is not a LifecycleOwner gets no observer, so neither callback ever
        // fires.
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(object : KaceLifecycleObserver() {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    onViewDestroy.invoke()
                    onComponentDestroy.invoke()
                }
            })
        }
    }

    override fun findViewById(id: Int): View? {
        // Null when no view has this id.
        return activity.findViewById(id)
    }
}
