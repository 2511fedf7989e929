/*
 * Serializable holder of three optional string fields, each null when absent.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
class IpBean (
    val cip:String?=null,
    val cid:String?=null,
    val cname:String?=null
)
