package com.fendanex.hsloteriaapp.Ayuda;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes ESC/POS commands to the printer's stream. The bytes gather in a buffer until flush.
 */
public class Printer {
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;
    private static final Pattern TAG = Pattern.compile("\\{(/?[a-z]+)\\}");

    /**
     * True when the printer is driven over the raw streams, without the maker's protocol. Set by
     * ConectionWithPrint.
     */
    public static boolean isGeneralPrint;

    private OutputStream outputStream;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public Printer(InputStream inputStream, OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * ESC @: initializes the printer. It also drops a line not yet fed, so it goes before the text.
     */
    public void reset() throws IOException {
        buffer.write(new byte[]{ESC, '@'});
    }

    /**
     * Tags become commands; unknown tags are printed as text. {reset} sets left alignment, no bold
     * and normal size without ESC @, so the text still waiting for its {br} is kept. Example:
     * "{center}{b}A{/b}{br}" gives ESC a 1, ESC E 1, "A", ESC E 0, LF. A charset Java does not know
     * falls back to ISO-8859-1.
     */
    public void printTaggedText(String text, String charset) throws IOException {
        if (!Charset.isSupported(charset)) charset = "ISO-8859-1";
        Matcher matcher = TAG.matcher(text);
        int inicio = 0;
        while (matcher.find()) {
            buffer.write(text.substring(inicio, matcher.start()).getBytes(charset));
            byte[] comando = getComando(matcher.group(1));
            buffer.write(comando != null ? comando : matcher.group().getBytes(charset));
            inicio = matcher.end();
        }
        buffer.write(text.substring(inicio).getBytes(charset));
    }

    private static byte[] getComando(String tag) {
        switch (tag) {
            case "reset": return new byte[]{ESC, 'a', 0, ESC, 'E', 0, GS, '!', 0};
            case "center": return new byte[]{ESC, 'a', 1};
            case "right": return new byte[]{ESC, 'a', 2};
            case "b": return new byte[]{ESC, 'E', 1};
            case "/b": return new byte[]{ESC, 'E', 0};
            case "h": return new byte[]{GS, '!', 0x01};
            case "/h": return new byte[]{GS, '!', 0};
            case "br": return new byte[]{LF};
            default: return null;
        }
    }

    /**
     * ESC J n: feeds n dots (0 to 255).
     */
    public void feedPaper(int dots) throws IOException {
        buffer.write(new byte[]{ESC, 'J', (byte) dots});
    }

    public void flush() throws IOException {
        outputStream.write(buffer.toByteArray());
        outputStream.flush();
        buffer.reset();
    }

    /**
     * Lets the stream go; the socket that owns it is closed by the caller.
     */
    public void release() {
        outputStream = null;
        buffer.reset();
    }
}
