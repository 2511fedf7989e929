/*
 * Gives BaseActivity a ComposeView as its content view, with the subclass's composable placed in a
 * full-size column. The initViews step is routed to initData.
 */
package com.lt.zhaoquanshenqi.base

import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

/**
 * Activity whose content is written in Compose: a full-screen column holding [ContentCompose].
 */
abstract class BaseComposeActivity : BaseActivity() {

    override fun createContentView(savedInstanceState: Bundle?): Any? = ComposeView(this).apply {
        setContent {
            Column(modifier = Modifier.fillMaxSize()) {
                // Called with the Column's scope as receiver, so the subclass can use column
                // modifiers such as weight.
                ContentCompose()
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
    }

    @Composable
    abstract fun ColumnScope.ContentCompose()

    /** 子类按需重写：初始化数据 */
    open fun initData(savedInstanceState: Bundle?) {}
}
