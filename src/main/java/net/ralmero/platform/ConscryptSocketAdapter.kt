package net.ralmero.platform

import md.b0_2
import org.conscrypt.Conscrypt
import vd.d_2
import vd.h_2
import javax.net.ssl.SSLSocket

class ConscryptSocketAdapter: SocketAdapter {

	companion object {
		val factory = object: DelegatingSocketAdapter.SocketAdapterFactory {
			override fun isSupported(sslSocket: SSLSocket): Boolean {
				// Needs both the platform check and a Conscrypt-backed socket.
				return d_2.f.c() && Conscrypt.isConscrypt(sslSocket)
			}

			override fun createAdapter(sslSocket: SSLSocket): SocketAdapter {
				return ConscryptSocketAdapter()
			}
		}
	}

	override fun isSupported(sslSocket: SSLSocket): Boolean {
		return Conscrypt.isConscrypt(sslSocket)
	}

	override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
		// Returns null for non-Conscrypt sockets instead of throwing.
		return if (isSupported(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
	}

	override fun isPlatformSupported(): Boolean {
		return d_2.f.c()
	}

	override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<b0_2>) {
		if (isSupported(sslSocket)) {
			// Session tickets are enabled together with the protocol list. Other sockets are left
			// untouched.
			Conscrypt.setUseSessionTickets(sslSocket, true)
			Conscrypt.setApplicationProtocols(sslSocket, h_2.c.b(protocols).toTypedArray())
		}
	}
}
