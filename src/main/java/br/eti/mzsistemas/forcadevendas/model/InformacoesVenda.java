/*
 * Holds the header of a sale: its uid, date, customer, status and pre-sale data, plus the money
 * amounts. total is rounded to two decimals both when stored and when read. pago, desconto and
 * subTotal are stored as given. obtemSubTotal and obtemSaldo derive the discounted total and the
 * remaining balance from these fields, rounding each result.
 */
package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class InformacoesVenda implements Serializable {

    private String uidVenda;
    private Long dataVenda;
    private ClienteVenda clienteVenda;
    Integer statusVenda;
    private boolean preVenda;
    String preVendaStatusVenda;
    private Long prazoPreVenda;
    /**
     * The money fields start at 0.0 so the derived totals work before any setter runs. Setting one
     * of them to null makes obtemSubTotal or obtemSaldo throw on unboxing.
     */
    private Double total = 0.0;
    private Double pago = 0.0;
    private Double desconto = 0.0;
    private Double subTotal = 0.0;

    public String getUidVenda() {
        return uidVenda;
    }

    public void setUidVenda(String uidVenda) {
        this.uidVenda = uidVenda;
    }

    public boolean getPreVenda() {
        return preVenda;
    }

    public void setPreVenda(boolean preVenda) {
        this.preVenda = preVenda;
    }

    public Long getPrazoPreVenda() {
        return prazoPreVenda;
    }

    public void setPrazoPreVenda(Long prazoPreVenda) {
        this.prazoPreVenda = prazoPreVenda;
    }

    public Double getTotal() {
        return ajusteDoubleDecimals(total);
    }

    public void setTotal(Double total) {
        this.total = ajusteDoubleDecimals(total);
    }

    public Long getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(Long dataVenda) {
        this.dataVenda = dataVenda;
    }

    public ClienteVenda getClienteVenda() {
        return clienteVenda;
    }

    public void setClienteVenda(ClienteVenda clienteVenda) {
        this.clienteVenda = clienteVenda;
    }

    public Integer getStatusVenda() {
        return statusVenda;
    }

    /**
     * Sets status and pre-sale flag together and rebuilds the combined key as flag-status; for
     * example, true and 2 give "true-2". setPreVenda alone does not refresh this key, so both
     * values must change through here to stay consistent. A null preVenda throws when unboxed,
     * after statusVenda has already changed.
     */
    public void setStatusVenda(Boolean preVenda, Integer statusVenda) {
        this.statusVenda = statusVenda;
        this.preVenda = preVenda;
        this.preVendaStatusVenda = String.format("%s-%s", String.valueOf(preVenda), String.valueOf(statusVenda));
    }

    public String getPreVendaStatusVenda() {
        return preVendaStatusVenda;
    }

    /**
     * Rounds to two decimals by formatting with the pt-BR locale and parsing the text back. On
     * failure it prints the stack trace and returns the value unchanged.
     */
    private Double ajusteDoubleDecimals(Double value){

        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        try {
            return Double.valueOf(nf.parse(nf.format(value)).toString());
        }
        catch (Exception err){
            err.printStackTrace();
        }

        return value;
    }

    public Double getPago() {
        return pago;
    }

    public void setPago(Double pago) {
        this.pago = pago;
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * Takes the rounded total minus desconto and rounds again to strip binary noise; for example,
     * 0.3 - 0.1 gives 0.19999999999999998, which is returned as 0.2. The result is independent of
     * the stored subTotal field.
     */
    public Double obtemSubTotal(){
        return ajusteDoubleDecimals(getTotal() - getDesconto());
    }

    /**
     * Returns obtemSubTotal minus pago, rounded. For example, total 100.0, desconto 10.0 and pago
     * 50.0 give 40.0, and an overpayment yields a negative value.
     */
    public Double obtemSaldo(){

         return ajusteDoubleDecimals(obtemSubTotal() - getPago());
    }
}
