/*
 * The list is read-only; its order alone decides which entry is the default and which one debug
 * mode uses.
 */
package app.config

/**
 * Server addresses, each "name host[:port]" split on white space. The first is the default, the
 * last the one debug mode uses; the address stored under PageIds.addressKey() comes before both.
 */
object AddressConfig {
    val ALL_ADDRESS = listOf(
        "local 127.0.0.1:8443",
        "emulator 10.0.2.2:8443",
    )
}
