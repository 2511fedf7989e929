/*
 * Builds a TLS SSLContext and its X509 trust manager once, in the constructor, from an optional
 * key store. The two getters hand out those same objects, so a client can be given both from one
 * source.
 */
package app.network

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS context that trusts the certificates of [keyStore], which must be loaded; an empty key store
 * gives the platform's default trust (on a JVM, its javax.net.ssl.trustStore settings).
 */
class SslContextHolder(keyStore: KeyStore?) {

    private val trustManager: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
        init(keyStore?.takeIf { it.size() > 0 })
        // first() throws if the factory yields no X509TrustManager.
        trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    private val sslContext: SSLContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }

    fun sslContext(): SSLContext = sslContext

    fun trustManager(): X509TrustManager = trustManager
}
