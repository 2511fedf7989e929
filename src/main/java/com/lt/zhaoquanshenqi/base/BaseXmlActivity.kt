package com.lt.zhaoquanshenqi.base

import android.os.Bundle

/**
 * 使用XML布局的Activity父类
 */
abstract class BaseXmlActivity : BaseActivity() {
	// 由类名推导布局名，如 MainActivity -> a_main
	override fun createContentView(savedInstanceState: Bundle?): Int? {
		// Characters from the last 'A' (that of the Activity suffix) onward are dropped. For
		// example, UserInfoActivity has suffixStart 8 and yields a_user_info.
		val suffixStart = thisName.lastIndexOf('A')
		val layoutName = thisName.foldIndexed("") { index, s, char ->
			if (index == 0) {
				"a_${char.lowercaseChar()}"
			} else {
				if (index >= suffixStart) {
					s + ""
				} else {
					if (char in 'A'..'Z') {
						"${s}_${char.lowercaseChar()}"
					} else {
						"$s$char"
					}
				}
			}
		}
		// getIdentifier returns 0 when no layout has that name.
		return resources.getIdentifier(layoutName, "layout", packageName)
	}
}
