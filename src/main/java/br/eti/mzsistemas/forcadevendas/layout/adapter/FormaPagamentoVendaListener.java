/*
 * Receives a payment item from FormaPagamentoVendaAdapter when its deletion is confirmed or its
 * row is tapped.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import br.eti.mzsistemas.forcadevendas.model.FormaPagamentoItem;

public interface FormaPagamentoVendaListener {
    void onClickDelete(FormaPagamentoItem formaPagamentoItem);
    void onClickEdit(FormaPagamentoItem formaPagamentoItem);
}
