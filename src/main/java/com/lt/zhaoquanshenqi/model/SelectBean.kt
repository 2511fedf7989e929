/*
 * Serializable wrapper that marks an optional value as selected or not, with an integer progress
 * starting at 0.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
class SelectBean<T> {
    var isSelect:Boolean=false
    var progress:Int=0
    var t:T?=null

    constructor()

    constructor(isSelect:Boolean, t:T) {
        this.isSelect = isSelect
        this.t = t
    }
}
