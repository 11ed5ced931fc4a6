/*
 * One product line with price, quantity and stock, Serializable so it can travel between
 * activities; getSubTotal is its only computed value.
 */
package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;

/**
 * A load's product (with estoque) or a sale's item (with quantidade).
 */
public class Produto implements Serializable {

    String codigo;
    String descricao;
    Double valor;
    /**
     * Boxed: quantidade is null until setQuantidade is called, while estoque has no setter here
     * and is set only when the object is read.
     */
    Integer quantidade;
    Integer estoque;

    /**
     * valor times quantidade, e.g. 2 x 10.00 = 20.0.
     */
    public Double getSubTotal() {
        // Both fields are auto-unboxed, so a null valor or quantidade throws NullPointerException;
        // the product is computed on each call and never stored.
        return valor * quantidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public Integer getEstoque() {
        return estoque;
    }
}
