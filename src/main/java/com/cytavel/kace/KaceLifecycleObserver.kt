/*
 * Base for the anonymous observers in both finder classes, which override only onDestroy; their
 * super calls reach the empty body here.
 */
package com.cytavel.kace

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 将 DefaultLifecycleObserver 的全部回调重写为空实现，由子类按需重写
 */
open class KaceLifecycleObserver : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {}
    override fun onStart(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}
    override fun onStop(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}
}
