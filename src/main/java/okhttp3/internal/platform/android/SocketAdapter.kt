/*
 * Per-TLS-provider contract for setting ALPN protocols on a socket and reading the negotiated one.
 */
package okhttp3.internal.platform.android

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

interface SocketAdapter {
	fun isSupported(sslSocket: SSLSocket): Boolean
	fun getSelectedProtocol(sslSocket: SSLSocket): String?
	fun isPlatformSupported(): Boolean
	fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}
