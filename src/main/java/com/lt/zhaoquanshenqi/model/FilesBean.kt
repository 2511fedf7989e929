/*
 * Serializable record of a file's path, class byte and size, all defaulted.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
data class FilesBean(val path: String?=null, val file_class:Byte = 0 ,val fileSize :Long=0L)
