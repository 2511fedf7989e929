/*
 * Inflates the title_activity layout with no parent, as a (Context) -> View usable directly as an
 * AndroidView factory; Compose modifiers then size it.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lt.zhaoquanshenqi.R

internal object TitleViewFactory : (Context) -> View {

    fun inflateTitleView(context:Context):View{
        return LayoutInflater.from(context).inflate(R.layout.title_activity,null,false)
    }

    override fun invoke(context: Context): View {
        return inflateTitleView(context)
    }
}
