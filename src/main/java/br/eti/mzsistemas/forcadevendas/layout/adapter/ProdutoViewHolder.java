/*
 * Shows a Produto's description, stock and price in a RecyclerView row and reports taps to a
 * ListaProdutoListener. The constructor sets the Brazilian number format to two decimals and
 * registers the holder as the row's click listener. bind stores the product and fills the three
 * fields, putting a placeholder in any field whose value is null. onClick passes the most recently
 * bound product to the listener.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.Produto;

import java.text.NumberFormat;
import java.util.Locale;

public class ProdutoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View mView;
    Context mContext;
    private Produto produto;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

    private ListaProdutoListener listaProdutoListener;

    public ProdutoViewHolder(View itemView, ListaProdutoListener listaProdutoListener) {
        super(itemView);
        this.mView = itemView;
        this.mContext = itemView.getContext();
        itemView.setOnClickListener(this);

        // With both limits set to 2, a price of 10 shows as "R$ 10,00" and 3.456 rounds to "R$
        // 3,46".
        this.numberFormat.setMaximumFractionDigits(2);
        this.numberFormat.setMinimumFractionDigits(2);

        this.listaProdutoListener = listaProdutoListener;
    }

    public void bind(Produto produto) {
        this.produto = produto;

        ((TextView) mView.findViewById(R.id.txtDescricao)).setText(produto.getDescricao() != null ? produto.getDescricao() : "Desc.: Não informado");
        ((TextView) mView.findViewById(R.id.txtEstoque)).setText(produto.getEstoque() != null ? String.format("Estoque: %s", String.valueOf(produto.getEstoque())) : "Estoque: Não informado");
        ((TextView) mView.findViewById(R.id.txtValor)).setText(produto.getValor() != null ? String.format("R$ %s", numberFormat.format(produto.getValor())) : "Valor: Não informado");
    }

    @Override
    public void onClick(View view) {
        // The listener is called without a null check, so the constructor must receive a non-null
        // one before any tap.
        listaProdutoListener.onClickProduto(produto);
    }
}
