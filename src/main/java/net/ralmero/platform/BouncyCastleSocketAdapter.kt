package net.ralmero.platform

import md.b0_2
import org.bouncycastle.jsse.BCSSLSocket
import vd.c_2
import vd.h_2
import javax.net.ssl.SSLSocket

class BouncyCastleSocketAdapter: SocketAdapter {

	companion object {
		val factory = object: DelegatingSocketAdapter.SocketAdapterFactory {
			override fun isSupported(sslSocket: SSLSocket): Boolean {
				// Both must hold: the provider check passes and the socket is a BCSSLSocket.
				return c_2.f.b() && sslSocket is BCSSLSocket
			}

			override fun createAdapter(sslSocket: SSLSocket): SocketAdapter {
				return BouncyCastleSocketAdapter()
			}
		}
	}

	override fun isSupported(sslSocket: SSLSocket): Boolean = sslSocket is BCSSLSocket

	override fun isPlatformSupported(): Boolean = c_2.f.b()

	override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<b0_2>) {
		if (isSupported(sslSocket)) {
			(sslSocket as BCSSLSocket).apply {
				// Parameters are read, modified and assigned back so the new protocol list is
				// applied to the socket.
				parameters = parameters.apply {
					applicationProtocols = h_2.c.b(protocols).toTypedArray()
				}
			}
		}
	}

	override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
		// Callers must pass a BCSSLSocket, because any other socket throws ClassCastException
		// here.
		return (sslSocket as BCSSLSocket).applicationProtocol?.let {
			// An empty string means nothing was negotiated and is reported as null.
			when (it) {
				"" -> null
				else -> it
			}
		}
	}
}
