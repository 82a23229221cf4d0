/*
 * A single static check that opens a TLS socket to the url's host and port and reports whether the
 * handshake completes with the default SSL socket factory.
 */
package com.daldeto.doctoreleks.server;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslUtils {

    /**
     * True only for an https url whose server certificate the platform's default trust store
     * accepts; false for http and on any failure.
     */
    public static boolean CheckUrlCertificationWithWellKnownCA(String url) {
        SSLSocket socket = null;
        try {
            URL serverUrl = new URL(url);
            if (!"https".equalsIgnoreCase(serverUrl.getProtocol())) {
                return false;
            }
            // getPort is -1 when the url names no port, so https falls back to 443.
            int port = serverUrl.getPort() == -1 ? serverUrl.getDefaultPort() : serverUrl.getPort();
            SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
            socket = (SSLSocket) factory.createSocket(serverUrl.getHost(), port);
            // A 10 second read timeout makes a silent server fail the handshake instead of
            // blocking.
            socket.setSoTimeout(10000);
            socket.startHandshake();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The socket is closed on every path, including after success.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
