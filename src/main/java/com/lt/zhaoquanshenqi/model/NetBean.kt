/*
 * Generic serializable envelope with an optional payload, an optional message and an integer code
 * defaulting to 0.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
class NetBean<T> (
    val data:T?=null,
    val msg:String?=null,
    val code:Int=0,
)
