/*
 * Empty gaps of a given size for Compose layouts. The Int is taken as dp, so a gap keeps its
 * physical size across screen densities.
 */
package com.lt.zhaoquanshenqi.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 横向空白，宽 [width] dp */
@Composable
fun HorizontalSpacer(width: Int) {
    Spacer(modifier = Modifier.width(width.dp))
}

/** 纵向空白，高 [height] dp */
@Composable
fun VerticalSpacer(height: Int) {
    Spacer(modifier = Modifier.height(height.dp))
}
