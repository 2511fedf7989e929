package app.network

/** State and host parsing helpers shared across network bootstrapping. */
internal object ServerConfig {

    /**
     * Set once the host has been resolved and the base URL rewritten.
     */
    var ready: Boolean = false

    fun splitHostPort(hostWithPort: String): Array<String> {
        // With no colon, the port defaults to "80", e.g. "h" gives ["h","80"] and "h:8443" gives
        // ["h","8443"].
        if (hostWithPort.indexOf(":") < 0) return arrayOf(hostWithPort, "80")
        return hostWithPort.split(":").toTypedArray()
    }
}
