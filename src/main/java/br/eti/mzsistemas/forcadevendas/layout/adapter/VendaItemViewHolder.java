/*
 * Shows one sale item in a RecyclerView row as its description plus a "quantity x price =
 * subtotal" line, and reports taps on the delete icon to a VendaItemListener. The constructor
 * stores the listener and sets the Brazilian two-decimal number format. bind then installs the
 * delete handler and the texts for the given item. The row is registered for clicks, but its
 * onClick does nothing.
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

public class VendaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View mView;
    Context mContext;
    private Produto itemVenda;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

    private VendaItemListener vendaItemListener;

    public VendaItemViewHolder(View itemView, VendaItemListener vendaItemListener) {
        super(itemView);
        this.mView = itemView;
        this.mContext = itemView.getContext();
        itemView.setOnClickListener(this);

        this.vendaItemListener = vendaItemListener;

        this.numberFormat.setMaximumFractionDigits(2);
        this.numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * The subtotal line is built from getQuantidade, getValor and getSubTotal as they are
     * returned. For quantity 3, value 2.5 and subtotal 7.5 it reads "3 x R$ 2,50 = R$ 7,50".
     */
    public void bind(Produto itemVenda) {
        this.itemVenda = itemVenda;

        // The delete handler is replaced on every bind, so a recycled row deletes the item that is
        // bound to it now.
        mView.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendaItemListener.onDelete(itemVenda);
            }
        });

        ((TextView) mView.findViewById(R.id.txtDescricao)).setText(itemVenda.getDescricao());
        ((TextView) mView.findViewById(R.id.txtSubTotal)).setText(String.format("%s x R$ %s = R$ %s", String.valueOf(itemVenda.getQuantidade()), numberFormat.format(itemVenda.getValor()), numberFormat.format(itemVenda.getSubTotal())));
    }

    @Override
    public void onClick(View view) { }
}
