/*
 * After a false result the contract smart-casts the receiver to String, so if (!s.isNullString())
 * s.length compiles.
 */
package app.util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** True when the string is null. */
@OptIn(ExperimentalContracts::class)
fun String?.isNullString(): Boolean {
    contract { returns(false) implies (this@isNullString != null) }
    return this == null
}
