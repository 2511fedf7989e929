/*
 * Backs ViewFinder with a Fragment's current root view and ties cleanup callbacks to both the view
 * lifecycle and the Fragment lifecycle.
 */
package com.cytavel.kace

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import views.ViewFinder

/**
 * 按 id 在 Fragment 的根 View 中查找 View；
 * 视图生命周期销毁时回调 onViewDestroy，Fragment 销毁时回调 onComponentDestroy
 */
class AndroidExtensionsFragment(private val fragment: Fragment, onViewDestroy: () -> Unit, onComponentDestroy: () -> Unit) : ViewFinder {

    init {
        // Must run on the main thread, as LiveData.observe requires. Each new view gets its own
        // observer, so onViewDestroy fires once per view, and null emissions are skipped.
        fragment.viewLifecycleOwnerLiveData.observe(fragment) {
            it?.lifecycle?.addObserver(object : KaceLifecycleObserver() {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    onViewDestroy.invoke()
                }
            })
        }

        fragment.lifecycle.addObserver(object : KaceLifecycleObserver() {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                onComponentDestroy.invoke()
            }
        })


    }

    override fun findViewById(id: Int): View? {
        // Null before the view exists or after it is destroyed.
        return fragment.view?.findViewById(id)
    }
}
