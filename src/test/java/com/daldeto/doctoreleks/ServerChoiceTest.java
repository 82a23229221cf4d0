/*
 * Calls SslUtils.CheckUrlCertificationWithWellKnownCA on three targets. It must accept the
 * portal's https URL and reject the same URL over http. It must also reject a local TLS server
 * that presents a certificate from a keystore file. The local server runs one accept on its own
 * thread, and the finally block closes it and joins the thread.
 */
package com.daldeto.doctoreleks;

import com.daldeto.doctoreleks.server.SslUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import portal.PortalServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server choice rests on SslUtils: only an https server the platform trusts is taken. */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

    @Test
    public void onlyTrustedHttpsServersPass() throws Exception {
        PortalServer portal = PortalServer.shared();
        portal.start();
        assertTrue(SslUtils.CheckUrlCertificationWithWellKnownCA(portal.baseUrl()));
        assertFalse(SslUtils.CheckUrlCertificationWithWellKnownCA(portal.baseUrl().replace("https://", "http://")));

        KeyStore keys = KeyStore.getInstance("JKS");
        // The keystore and its key are opened with the same password; the file path is relative to
        // the working directory.
        try (InputStream in = new FileInputStream("stubs/host/untrusted-server.jks")) {
            keys.load(in, "portalstub".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, "portalstub".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        // Only key managers are given, since the server side just presents its certificate; the
        // null arguments use the default trust managers and randomness.
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 takes any free port, read back later with getLocalPort.
        final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                // Accepts one connection and runs the handshake; a client that refuses the
                // certificate ends it with an exception, which is swallowed so the thread just
                // ends.
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                } catch (Exception ignored) {
                }
            }
        });
        accept.start();
        try {
            assertFalse(SslUtils.CheckUrlCertificationWithWellKnownCA("https://localhost:" + server.getLocalPort() + "/api"));
        } finally {
            // Closing the server makes a still-blocked accept throw, so the join, bounded at ten
            // seconds, returns even if no client connected.
            server.close();
            accept.join(10000);
        }
    }
}
