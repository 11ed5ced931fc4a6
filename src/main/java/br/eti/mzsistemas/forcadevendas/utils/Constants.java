/*
 * Fixed values shared across the app, including the receipt template and the tags that
 * PrinterImplementation.fillTemplate swaps for values.
 */
package br.eti.mzsistemas.forcadevendas.utils;

public interface Constants {

    interface RequestCodes{
        int PERMISSION_BLUETOOTH = 1543;
    }


    interface Printer{
        String[] TEMPLATE = {
                "CNPJ: #cnpj",
                "CARGA: #carga",
                "           ",
                "#cliente",
                "Telefone: #telefone",
                "End.: #end",
                "                            ",
                "                                  ",
                "Data: #data"
        };

        /**
         * The order matters, because fillTemplate pairs tags[j] with informations[j].
         */
        String[] TAGS = { "#cnpj", "#carga", "#cliente", "#telefone", "#end", "#data" };
    }
}
