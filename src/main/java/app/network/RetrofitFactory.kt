/*
 * Builds the OkHttp client and Retrofit instance behind ApiService, then starts a background task
 * that resolves the configured server host and moves traffic to its IP. Interceptors run in the
 * order they are added: logging in debug builds, the time header, response buffering, and finally
 * a host rewrite. The rewrite takes effect once the shared rebased value is set.
 * ServerConfig.ready stops the resolution task once it is true, and the custom hostname verifier
 * keeps TLS checks passing after the switch.
 */
package app.network

import app.common.ExecutorFactory
import app.common.reportException
import app.common.NetworkUtils
import app.common.TaskScheduler
import app.server.DebugConfig
import app.server.ServerSelector
import app.core.AppContext
import app.common.ThreadPools
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit

/** Constructs the Retrofit [ApiService] with timeouts and TLS. */
object RetrofitFactory {

    fun createApiService(): ApiService {
        val builder = OkHttpClient.Builder()
        if (DebugConfig.isDebug()) {
            builder.addInterceptor(LoggingInterceptor())
        }
        builder.addInterceptor(TimeHeaderInterceptor())
        builder.addInterceptor(ResponseDecodingInterceptor())
        builder.connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 300, TimeUnit.SECONDS))
            .dispatcher(Dispatcher(TaskScheduler.maxRequests()))
            .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
        // Retrofit's base URL is fixed: once the host is resolved, requests to it go to the rebased URL.
        val rootHost = HttpUrl.get(ServerSelector.getBaseUrl().toString()).host()
        // The resolution task writes this value and the interceptor below reads it on each
        // request. It stays null until resolution succeeds, so until then requests go to the
        // original host.
        var rebased: HttpUrl? = null
        builder.addInterceptor { chain ->
            val url = chain.request().url()
            val base = rebased
            // Only requests whose host equals rootHost are moved. They take the host and port of
            // the resolved base while path and query stay unchanged.
            chain.proceed(if (base == null || url.host() != rootHost) chain.request()
                else chain.request().newBuilder().url(url.newBuilder().host(base.host()).port(base.port()).build()).build())
        }

        try {
            val trustManager = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty key store. If any step in this block throws, the
            // client keeps OkHttp's default socket factory and hostname verifier.
            trustManager.load(null, null)
            val sslHolder = SslContextHolder(trustManager)
            val sslContext = sslHolder.sslContext()
            // The base URL may be switched to the resolved IP of the configured host, so the
            // certificate is also accepted when it is valid for that configured host name.
            val configuredHost = ServerConfig.splitHostPort(ServerSelector.host)[0]
            val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            val verifier = HostnameVerifier { hostname, session ->
                defaultVerifier.verify(hostname, session) || defaultVerifier.verify(configuredHost, session)
            }
            builder.sslSocketFactory(sslContext.getSocketFactory(), sslHolder.trustManager())
                .hostnameVerifier(verifier)
        } catch (t: Exception) {
            t.printStackTrace()
        }

        val client = builder.build()
        val executor = ThreadPools.mainExecutor()
        val retrofit = Retrofit.Builder()
            .baseUrl(ServerSelector.getBaseUrl().toString())
            .addConverterFactory(ResponseConverterFactory())
            .callbackExecutor({ r -> executor.execute(r) })
            .client(client)
            .build()

        var host = ServerSelector.host
        // Until the server is marked ready: retry while offline, otherwise resolve the host
        // and point the base URL at its IP address (retrying on failure).
        ExecutorFactory.httpReStart(delayMillis = 3000L) {
            if (ServerConfig.ready) return@httpReStart
            if (!NetworkUtils.isConnected(AppContext.get())) {
                this.run()
            } else {
                TaskScheduler.schedule {
                    try {
                        val parts: Array<String> = ServerConfig.splitHostPort(host)
                        val hostAddr = InetSocketAddress(parts[0], parts[1].toInt()).address
                        // InetAddress.toString gives the host name, a slash and the address text,
                        // so the part after the slash is the IP. For a host written as name:8443,
                        // the base becomes https, that IP, port 8443 and a trailing slash. If the
                        // address is unresolved, ip is null and ready stays false.
                        val ip: String? = hostAddr?.toString()?.split("/")?.getOrNull(1)
                        if (ip != null) {
                            val base = ServerSelector.getBaseUrl()
                            base.clear().append("https://").append(ip + ":" + ServerConfig.splitHostPort(host)[1]).append("/")
                            rebased = HttpUrl.get(ServerSelector.getBaseUrl().toString())
                            ServerConfig.ready = true
                        }
                    } catch (t: Throwable) {
                        reportException(t)
                        this@httpReStart.run()
                    }
                }
            }
        }

        val api: ApiService = retrofit.create(ApiService::class.java)
        TaskScheduler.post(Runnable {
            try {
                // A second Retrofit with validateEagerly parses every ApiService method up front
                // on a background task, so a bad annotation is printed early. The returned api
                // still validates each method lazily on first use.
                retrofit.newBuilder().validateEagerly(true).build().create(ApiService::class.java)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        })
        return api
    }
}
