/*
 * Plain holder for one payment method: two card flags, a description, an optional voucher value,
 * and an id that can also be set after the object is read.
 */
package br.eti.mzsistemas.forcadevendas.model;

/**
 * Payment method read from "formaspagamento/{k}"; a filled valorVale marks a voucher.
 */
public class FormaPagamento {

    boolean cartaoCredito;
    boolean cartaoDebito;
    String descricao;
    /**
     * Boxed, so it is null when unset; unboxing it then throws NullPointerException.
     */
    Double valorVale;
    Integer idFormaPagamento;

    public boolean isCartaoCredito() {
        return cartaoCredito;
    }

    public boolean isCartaoDebito() {
        return cartaoDebito;
    }

    public String getDescricao() {
        return descricao;
    }

    public Double getValorVale() {
        return valorVale;
    }

    public Integer getIdFormaPagamento() {
        return idFormaPagamento;
    }

    /**
     * The only setter, so the id is the one field that can be changed after reading.
     */
    public void setIdFormaPagamento(Integer idFormaPagamento) {
        this.idFormaPagamento = idFormaPagamento;
    }
}
