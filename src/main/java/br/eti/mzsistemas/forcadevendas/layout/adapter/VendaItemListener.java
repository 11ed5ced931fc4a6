/*
 * Receives the sale item whose delete icon was tapped in a VendaItemViewHolder row.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import br.eti.mzsistemas.forcadevendas.model.Produto;

public interface VendaItemListener {
    void onDelete(Produto itemVenda);
}
