/*
 * STAND-IN: this class stands in for the QIE server JVM, a host program that is not part of this
 * source. It does only what QieLauncher expects of the server: it connects back to the launcher,
 * sends PING first, acknowledges SHUTDOWN, and turns the files restart.request and
 * shutdown.request in qie.home into the server's own RESTART and SHUTDOWN requests.
 */
package com.elsarex.qie.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class JettyLauncher {

    /** The launcher's signal values (see LauncherSignals in 001_utils). */
    private static final char PING = (char) 5;
    private static final char SHUTDOWN = (char) 24;
    private static final char RESTART = (char) 7;

    public static void main(String[] args) throws IOException {
        String home = System.getProperty("qie.home");
        String host = System.getProperty("qie.launcherHost");
        int port = Integer.getInteger("qie.launcherPort");
        System.out.println("JettyLauncher stand-in started, qie.home=" + home + ", qie.launcherPort=" + port);

        Socket socket = new Socket(host, port);
        socket.setSoTimeout(500);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        send(out, PING);

        while (true) {
            try {
                int ch = in.read();
                if (ch == -1) {
                    System.exit(0);
                } else if (ch == SHUTDOWN) {
                    send(out, SHUTDOWN);
                    System.exit(0);
                }
            } catch (SocketTimeoutException nothingToRead) {
                // Between reads, look for the requests that the real server would make itself.
            }
            if (new File(home, "restart.request").delete()) {
                send(out, RESTART);
            }
            if (new File(home, "shutdown.request").delete()) {
                send(out, SHUTDOWN);
            }
        }
    }

    private static void send(OutputStream out, char signal) throws IOException {
        out.write(signal);
        out.flush();
    }
}
