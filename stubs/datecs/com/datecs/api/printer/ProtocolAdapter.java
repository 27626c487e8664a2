// Stand-in for com.datecs.api.printer.ProtocolAdapter of the Datecs printer SDK, which cannot be
// had here. It holds only the members Ayuda/ConectionWithPrint calls and passes the Bluetooth
// streams through: the protocol is never enabled, so the app drives the printer over the raw streams.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
    private InputStream inputStream;
    private OutputStream outputStream;

    public ProtocolAdapter(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int id) {
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return inputStream;
    }

    public OutputStream getRawOutputStream() {
        return outputStream;
    }

    public class Channel {
        public void pullEvent() throws IOException {
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }
    }
}
