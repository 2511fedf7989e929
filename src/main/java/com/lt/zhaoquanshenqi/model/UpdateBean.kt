/*
 * Serializable holder for update details; every property has a default, so fields absent from
 * input decode as null or zero.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
class UpdateBean(
    val version: String? = null,
    val versionCode: Int = 0,
    /**
     * 内容
     */
    val content: String? = null,
    var file: FilesBean? = null,
    val systemType: Byte = 0,
    /**
     * 是否强制更新
     */
    val isForceUpdate: Byte = 0,
    val isStore: Int = 0,
)
