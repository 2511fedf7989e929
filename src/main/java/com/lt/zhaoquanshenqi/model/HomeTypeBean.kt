/*
 * Serializable pairing of an integer img value with a text string.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeTypeBean(val img : Int,val text: String)
