/*
 * Receives the Produto bound to a ProdutoViewHolder row when that row is tapped.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import br.eti.mzsistemas.forcadevendas.model.Produto;

public interface ListaProdutoListener {
    void onClickProduto(Produto produto);
}
