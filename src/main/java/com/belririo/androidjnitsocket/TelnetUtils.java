package com.belririo.androidjnitsocket;

import android.util.Log;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Telnet shell on the board or the access point. The poller and the setting threads share one
 * instance, so every call holds its lock and calls never interleave on the wire.
 */
public class TelnetUtils {
    private static final String TAG = "TelnetUtils";
    private static final int TIMEOUT_MS = 3000;
    private static final String PROMPT = "# ";
    private static final String LOGIN = "login: ";

    private TelnetClient telnet = new TelnetClient();

    /**
     * Logs in; true only when a shell prompt answers.
     */
    public synchronized boolean connect(String host, int port, String user, String password) {
        try {
            if (telnet.isConnected()) {
                telnet.disconnect();
            }
            // reads on this thread, so the socket timeout bounds each of them
            telnet.setReaderThread(false);
            telnet.setConnectTimeout(TIMEOUT_MS);
            telnet.connect(host, port);
            telnet.setSoTimeout(TIMEOUT_MS);
            readUntil(LOGIN);
            write(user + "\r");
            readUntil("assword: ");
            write(password + "\r");
            return readUntil(PROMPT, LOGIN).endsWith(PROMPT);
        } catch (IOException e) {
            Log.e(TAG, "connect " + host + ": " + e);
            return false;
        }
    }

    /**
     * Sends the command and returns what the shell printed before its next prompt.
     */
    public synchronized String sendCommand(String command) {
        try {
            write(command);
            String reply = readUntil(PROMPT);
            return reply.substring(0, reply.length() - PROMPT.length());
        } catch (IOException e) {
            Log.e(TAG, "sendCommand: " + e);
            return "";
        }
    }

    private void write(String text) throws IOException {
        OutputStream out = telnet.getOutputStream();
        out.write(text.getBytes("UTF-8"));
        out.flush();
    }

    /**
     * Reads until the text ends with one of the endings; throws on end of stream or timeout.
     */
    private String readUntil(String... endings) throws IOException {
        InputStream in = telnet.getInputStream();
        StringBuilder text = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("closed");
            }
            text.append((char) c);
            for (String ending : endings) {
                if (text.toString().endsWith(ending)) {
                    return text.toString();
                }
            }
        }
    }
}
