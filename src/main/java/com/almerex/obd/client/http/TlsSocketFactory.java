/*
 * Opens https connections for the pooled client. A plain socket connects first, then it is wrapped
 * in the platform's default SSL socket, handshaken, and checked with the platform's default host
 * name verifier. A mismatch closes the socket and throws SSLException, so the request fails
 * instead of proceeding.
 */
package com.almerex.obd.client.http;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * https 连接：平台默认的 TLS 与主机名校验（Android 自带的旧 org.apache.http.conn.ssl 与 4.5 版冲突，故不用 SSLConnectionSocketFactory）
 */
class TlsSocketFactory implements LayeredConnectionSocketFactory {

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpContext context) throws IOException {
		Socket socket = sock != null ? sock : createSocket(context);
		// Binds only when a local address was requested.
		if (localAddress != null) {
			socket.bind(localAddress);
		}
		socket.connect(remoteAddress, connectTimeout);
		// Passes the requested host name rather than the resolved address, so the certificate
		// check is made against the name the caller asked for.
		return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
		// autoClose is true, so closing the SSL socket also closes the plain socket under it.
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
		// The explicit handshake makes sure the session, with the peer certificate, exists before
		// verification reads it.
		ssl.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
			ssl.close();
			throw new SSLException("host name does not match the certificate: " + target);
		}
		return ssl;
	}
}
