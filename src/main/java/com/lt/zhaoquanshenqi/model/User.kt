/*
 * Serializable user record whose only field is a nullable, mutable id.
 */
package com.lt.zhaoquanshenqi.model

import kotlinx.serialization.Serializable

@Serializable
class User {
    var id: String? = null
}
