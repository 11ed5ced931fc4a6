package br.eti.mzsistemas.forcadevendas.printer.a7;

import a7.sdk.MobilePrint;

/**
 * A7 Bluetooth printer: mobileprint is the device object, opened by connect and closed by
 * disconnect.
 */
public class Printer {

    protected MobilePrint mobileprint = new MobilePrint();

    public MobilePrint getMobilePrinter() {
        return mobileprint;
    }

    /**
     * Returns whether the printer connected; the flag goes to the device as it is.
     */
    public boolean connect(boolean aguardar) {
        return mobileprint.OpenPrinter(aguardar) == 0;
    }

    public void disconnect() {
        mobileprint.ClosePrinter();
    }
}
