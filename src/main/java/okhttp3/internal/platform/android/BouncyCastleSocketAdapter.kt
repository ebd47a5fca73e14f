/*
 * Sets and reads ALPN for OkHttp on BouncyCastle JSSE sockets. The companion factory accepts a
 * socket only when the BouncyCastle platform is available and the socket is a BCSSLSocket. The
 * adapter writes the protocol names into the socket's parameters and reads back the negotiated
 * protocol.
 */
package okhttp3.internal.platform.android

import okhttp3.Protocol
import org.bouncycastle.jsse.BCSSLSocket
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform
import javax.net.ssl.SSLSocket

class BouncyCastleSocketAdapter: SocketAdapter {

	companion object {
		/**
		 * Each created adapter holds no state, so the socket argument is not needed to build it.
		 */
		val factory = object: DelegatingSocketAdapter.SocketAdapterFactory {
			override fun isSupported(sslSocket: SSLSocket): Boolean {
				return BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket
			}

			override fun createAdapter(sslSocket: SSLSocket): SocketAdapter {
				return BouncyCastleSocketAdapter()
			}
		}
	}

	override fun isSupported(sslSocket: SSLSocket): Boolean = sslSocket is BCSSLSocket

	override fun isPlatformSupported(): Boolean = BouncyCastlePlatform.isSupported

	override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
		if (isSupported(sslSocket)) {
			(sslSocket as BCSSLSocket).apply {
				// Read-modify-write keeps the other parameters and replaces only the ALPN list,
				// e.g. HTTP_2 and HTTP_1_1 become "h2" and "http/1.1".
				parameters = parameters.apply {
					applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
				}
			}
		}
	}

	/**
	 * Casts without the isSupported check, so the socket must be a BCSSLSocket; both a null and an
	 * empty negotiated protocol come back as null.
	 */
	override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
		return (sslSocket as BCSSLSocket).applicationProtocol?.let {
			when (it) {
				"" -> null
				else -> it
			}
		}
	}
}
