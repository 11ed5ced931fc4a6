/*
 * Plain data holder pairing an integer identifier with a text description, both read and written
 * through unchecked getters and setters.
 */
package br.eti.mzsistemas.forcadevendas.model;

public class Bandeira {

    Integer idBandeira;
    String descricao;

    public Integer getIdBandeira() {
        return idBandeira;
    }

    public void setIdBandeira(Integer idBandeira) {
        this.idBandeira = idBandeira;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
