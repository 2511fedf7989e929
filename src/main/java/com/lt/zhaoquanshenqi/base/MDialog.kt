package com.lt.zhaoquanshenqi.base

import android.app.Activity
import com.lt.zhaoquanshenqi.R

/**
 * 自定义对话框类
 */
class MDialog(activity: Activity, theme: Int= R.style.DialogStyle,thisName:String="MDialog") :BaseDialog(activity,theme,thisName)
