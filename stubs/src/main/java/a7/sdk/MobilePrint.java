/*
 * Stand-in for the A7 Bluetooth printer's SDK (a device, not rebuilt). Instead of a paired
 * printer it appends every byte it is sent to the file named by the system property
 * "a7.impressora.arquivo"; without that setting no printer is found and OpenPrinter fails. Reset
 * sends ESC @, FeedLines line feeds, SendString the text in ISO-8859-1. The status is 0, ready,
 * but for as many queries as the system property "a7.impressora.ocupada" counts down, which
 * answer 1, busy, as while the printer is still printing.
 */
package a7.sdk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class MobilePrint {

    private OutputStream printer;

    /** 0 once connected, -1 when no printer answers. */
    public int OpenPrinter(boolean wait) {
        String file = System.getProperty("a7.impressora.arquivo");
        if (file == null) {
            return -1;
        }
        try {
            printer = new FileOutputStream(file, true);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void ClosePrinter() {
        try {
            printer.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void SendBuffer(byte[] buffer, int length) {
        send(buffer, length);
    }

    public void SendString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        send(bytes, bytes.length);
    }

    public void FeedLines(int lines) {
        for (int i = 0; i < lines; i++) {
            send(new byte[]{ 10 }, 1);
        }
    }

    public void Reset() {
        send(new byte[]{ 27, '@' }, 2);
    }

    public int QueryPrinterStatus() {
        int ocupada = Integer.getInteger("a7.impressora.ocupada", 0);
        if (ocupada > 0) {
            System.setProperty("a7.impressora.ocupada", String.valueOf(ocupada - 1));
            return 1;
        }
        return 0;
    }

    private void send(byte[] bytes, int length) {
        try {
            printer.write(bytes, 0, length);
            printer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
