/*
 * Wraps a factory so the concrete adapter is built lazily, for the first socket the factory
 * accepts, and is then reused. isPlatformSupported always answers true, since support is decided
 * per socket by the factory.
 */
package okhttp3.internal.platform.android

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

class DelegatingSocketAdapter(private val socketAdapterFactory: SocketAdapterFactory): SocketAdapter {

	interface SocketAdapterFactory {
		fun isSupported(sslSocket: SSLSocket): Boolean
		fun createAdapter(sslSocket: SSLSocket): SocketAdapter
	}

	/**
	 * Once set it is never replaced; only the synchronized initDelegate writes it.
	 */
	private var delegate: SocketAdapter? = null

	/**
	 * If the socket is unsupported while no delegate exists, it returns null and tries again on
	 * the next call. Once a delegate exists, later sockets get it without the factory being asked
	 * again.
	 */
	@Synchronized private fun initDelegate(socket: SSLSocket): SocketAdapter? {
		if (delegate == null && socketAdapterFactory.isSupported(socket)) {
			delegate = socketAdapterFactory.createAdapter(socket)
		}
		return delegate
	}

	override fun isSupported(sslSocket: SSLSocket): Boolean {
		return socketAdapterFactory.isSupported(sslSocket)
	}

	override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
		return initDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
	}

	override fun isPlatformSupported(): Boolean {
		return true
	}

	/**
	 * Sockets for which no delegate can be made are left unconfigured, without error.
	 */
	override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
		initDelegate(sslSocket)?.configureProtocols(sslSocket, hostname, protocols)
	}
}
