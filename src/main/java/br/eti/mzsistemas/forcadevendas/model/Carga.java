package br.eti.mzsistemas.forcadevendas.model;

/**
 * Load read from "cargas/{numero}"; without the informacao node, getInformacao returns null.
 */
public class Carga {

    CargaInformacao informacao;

    public CargaInformacao getInformacao() {
        return informacao;
    }
}
