/*
 * Sets and reads ALPN for OkHttp on Conscrypt sockets through Conscrypt's static helpers. The
 * companion factory requires both an available Conscrypt platform and a Conscrypt socket.
 * Configuring also turns on session tickets, and sockets from other providers are left untouched
 * or answered with null.
 */
package okhttp3.internal.platform.android

import okhttp3.Protocol
import org.conscrypt.Conscrypt
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import javax.net.ssl.SSLSocket

class ConscryptSocketAdapter: SocketAdapter {

	companion object {
		val factory = object: DelegatingSocketAdapter.SocketAdapterFactory {
			override fun isSupported(sslSocket: SSLSocket): Boolean {
				return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
			}

			override fun createAdapter(sslSocket: SSLSocket): SocketAdapter {
				return ConscryptSocketAdapter()
			}
		}
	}

	/**
	 * Checks only the socket's type, not whether the Conscrypt platform is available; the factory
	 * checks both.
	 */
	override fun isSupported(sslSocket: SSLSocket): Boolean {
		return Conscrypt.isConscrypt(sslSocket)
	}

	override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
		// Non-Conscrypt sockets yield null instead of an error.
		return if (isSupported(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
	}

	override fun isPlatformSupported(): Boolean {
		return ConscryptPlatform.isSupported
	}

	override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
		if (isSupported(sslSocket)) {
			// Session tickets are enabled together with the ALPN list, on the same sockets only.
			Conscrypt.setUseSessionTickets(sslSocket, true)
			Conscrypt.setApplicationProtocols(sslSocket, Platform.alpnProtocolNames(protocols).toTypedArray())
		}
	}
}
