package br.eti.mzsistemas.forcadevendas.printer.a7;

import a7.sdk.MobilePrint;

/**
 * Impressora A7 por Bluetooth: mobileprint é o objeto do dispositivo, aberto por connect e
 * fechado por disconnect.
 */
public class Printer {

    protected MobilePrint mobileprint = new MobilePrint();

    public MobilePrint getMobilePrinter() {
        return mobileprint;
    }

    /**
     * Devolve se a impressora conectou; o indicador vai como está para o dispositivo.
     */
    public boolean connect(boolean aguardar) {
        return mobileprint.OpenPrinter(aguardar) == 0;
    }

    public void disconnect() {
        mobileprint.ClosePrinter();
    }
}
