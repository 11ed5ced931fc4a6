/*
 * Declares three load stages as a nested enum and holds an integer status that is exposed
 * read-only.
 */
package br.eti.mzsistemas.forcadevendas.model;

public class CargaInformacao {

    public enum CargaInformacaoEnum{
        PENDENTE,
        INICIADA,
        FINALIZADA
    }

    int status;


    public int getStatus() {
        return status;
    }
}
