package net.ralmero.platform

import md.b0_2
import javax.net.ssl.SSLSocket

/**
 * Configures the offered application protocols on a socket and reads back the one negotiated.
 */
interface SocketAdapter {
	fun isSupported(sslSocket: SSLSocket): Boolean
	fun getSelectedProtocol(sslSocket: SSLSocket): String?
	fun isPlatformSupported(): Boolean
	fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<b0_2>)
}
