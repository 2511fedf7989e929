/*
 * Extension helpers that search an activity's fragment tree depth-first and start a result
 * callback from a page host. Both searches check each fragment, then recurse into its child
 * fragment manager before moving to the next sibling. findFragment returns the first fragment
 * whose runtime class equals the argument. anyFragment stops at the first fragment the predicate
 * accepts. jumpForResult works only for BaseActivity or BaseFragment hosts and adds the fragment
 * returned by ResultCallbackFragment through the host's fragment manager.
 */
package app.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.BaseFragment
import com.lt.zhaoquanshenqi.base.ComponentHost
import app.server.DebugConfig
import app.result.ResultCallbackFragment

/**
 * 查找位于这个activity内部的对应的fragment
 */
fun FragmentActivity.findFragment(clazz: Class<*>): Fragment? {
    return supportFragmentManager.findFragment(clazz)
}

fun androidx.fragment.app.FragmentManager.findFragment(clazz: Class<*>): Fragment? {
    for (fragment: androidx.fragment.app.Fragment? in fragments) {
        // The fragments list may hold null entries, so they are skipped rather than searched.
        if (null == fragment) continue
        // This is an exact class comparison, so asking for a base class does not match an instance
        // of a subclass.
        if (fragment.javaClass == clazz) return fragment
        // A parent is checked before its children, and an earlier sibling's whole subtree is
        // searched before a later sibling.
        fragment.childFragmentManager.findFragment(clazz)?.let { return it }
    }
    return null
}

// 枚举该container下是否有匹配的
fun androidx.fragment.app.FragmentManager.anyFragment(block: (Fragment) -> Boolean): Boolean {
    for (fragment in fragments) {
        if (null == fragment) continue
        // The predicate runs on each visited fragment in pre-order and is not called again once it
        // returns true.
        if (block(fragment)) return true
        if (fragment.childFragmentManager.anyFragment(block)) return true
    }
    return false
}

fun FragmentActivity.anyFragment(block: (Fragment) -> Boolean): Boolean {
    return supportFragmentManager.anyFragment(block)
}

/**
 * 这个扩展将执行一个子 fragment 的绑定，用于实现 startForResult
 */
fun <T : ComponentHost> T.jumpForResult(intent: Intent, flag: Boolean = true, callback: T.(Intent?) -> Unit) {
    // Any other host throws in debug builds and returns silently otherwise.
    if (this !is BaseActivity && this !is BaseFragment) {
        if (DebugConfig.isDebug) {
            throw IllegalStateException("\u4e0d\u80fd\u4f7f\u7528\u975e\u9875\u9762\u6765\u6267\u884c\u56de\u8c03\u8bf7\u6c42")
        }
        return
    }
    val list = ResultCallbackFragment<T>().startForResult(this, callback, intent, flag)
    // A null result means nothing is attached.
    list ?: return
    val manager = getHostFragmentManager()
    // commitAllowingStateLoss lets the add go through even after the host has saved its state, but
    // the addition can then be lost on restore.
    manager.beginTransaction().add(list, "ResultCallbackFragment").commitAllowingStateLoss()
}
