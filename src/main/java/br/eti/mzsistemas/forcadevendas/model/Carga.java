package br.eti.mzsistemas.forcadevendas.model;

/**
 * Carga lida de "cargas/{numero}"; sem o nó informacao, getInformacao devolve null.
 */
public class Carga {

    CargaInformacao informacao;

    public CargaInformacao getInformacao() {
        return informacao;
    }
}
