package br.eti.mzsistemas.forcadevendas.layout.adapter;

import br.eti.mzsistemas.forcadevendas.model.Cliente;

/**
 * Receives the Cliente of a tapped ClienteViewHolder row, taking the place of the details screen.
 */
public interface ListaClienteListener {
    void onClickRow(Cliente cliente);
}
