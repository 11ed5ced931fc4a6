/*
 * Represents one payment line of a sale, built on a FormaPagamento and adding valor, parcelas,
 * quantidade, nsu, bandeira data and a uid. getValorTotal rounds valor to two decimals through
 * ajusteDoubleDecimals. When a valorVale is present, it also multiplies the rounded valor by
 * quantidade.
 */
package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class FormaPagamentoItem extends FormaPagamento implements Serializable {

    Double valor;
    Integer parcelas;
    Integer quantidade;
    String nsu;
    Integer idBandeira;
    String bandeira;
    String uidFormaPagamentoItem;


    /**
     * Copies the five inherited fields of the given method into this item. The item's own fields
     * stay null until they are set.
     */
    public FormaPagamentoItem(FormaPagamento formaPagamento){
        cartaoCredito = formaPagamento.cartaoCredito;
        cartaoDebito = formaPagamento.cartaoDebito;
        descricao = formaPagamento.descricao;
        valorVale = formaPagamento.valorVale;
        idFormaPagamento = formaPagamento.idFormaPagamento;
    }

    public FormaPagamentoItem() {

    }

    @Override
    public Integer getIdFormaPagamento() {
        return idFormaPagamento;
    }

    @Override
    public void setIdFormaPagamento(Integer idFormaPagamento) {
        this.idFormaPagamento = idFormaPagamento;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Integer getParcelas() {
        return parcelas;
    }

    public void setParcelas(Integer parcelas) {
        this.parcelas = parcelas;
    }

    public String getNsu() {
        return nsu;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public String getUidFormaPagamentoItem() {
        return uidFormaPagamentoItem;
    }

    public void setUidFormaPagamentoItem(String uidFormaPagamentoItem) {
        this.uidFormaPagamentoItem = uidFormaPagamentoItem;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    /**
     * When valorVale is non-null, the result is quantidade times the rounded valor; for example,
     * quantidade 3 and valor 10.5 give 31.5. Otherwise the result is just the rounded valor. The
     * product itself is not rounded again. A null quantidade in the first branch throws on
     * unboxing.
     */
    public Double getValorTotal(){

        if(getValorVale() != null)
            return getQuantidade() * ajusteDoubleDecimals(getValor());

        return ajusteDoubleDecimals(getValor());

    }

    /**
     * Rounds by formatting with the pt-BR locale to exactly two fraction digits and parsing the
     * text back; for example, 1234.567 becomes "1.234,57" and then 1234.57. If formatting or
     * parsing fails, the stack trace is printed and the input is returned unrounded, so a null
     * valor comes back as null.
     */
    private Double ajusteDoubleDecimals(Double valor){

        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        try {
            return Double.valueOf(nf.parse(nf.format(valor)).toString());
        }
        catch (Exception err){
            err.printStackTrace();
        }

        return valor;
    }

    public Integer getIdBandeira() {
        return idBandeira;
    }

    public void setIdBandeira(Integer idBandeira) {
        this.idBandeira = idBandeira;
    }



}
