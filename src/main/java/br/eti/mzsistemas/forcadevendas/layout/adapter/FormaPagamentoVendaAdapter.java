/*
 * Renders each FormaPagamentoItem of a sale as a read-only row and passes delete and edit gestures
 * to a FormaPagamentoVendaListener. getView reuses or inflates the row layout and fills two
 * disabled single-entry spinners with the item's description and card brand. It then shows one of
 * three value panels: the card panel for credit or debit, the voucher panel when getValorVale is
 * non-null, and otherwise a plain value panel. The delete icon asks for confirmation before
 * calling onClickDelete, and tapping the row calls onClickEdit. Both handlers call the listener
 * without a null check, so setFormaPagamentoVendaListener must run before the user can tap.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.FormaPagamentoItem;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class FormaPagamentoVendaAdapter extends ArrayAdapter<FormaPagamentoItem> {
    private FormaPagamentoVendaListener formaPagamentoVendaListener;
    /**
     * Brazilian grouping and decimal comma. The constructor fixes the output to two decimals, so
     * 1234.5 becomes "1.234,50" and the row shows "R$ 1.234,50".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

    public FormaPagamentoVendaAdapter(@NonNull Context context, int resource, @NonNull List<FormaPagamentoItem> objects) {
        super(context, resource, objects);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    public void setFormaPagamentoVendaListener(FormaPagamentoVendaListener listener) {
        this.formaPagamentoVendaListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FormaPagamentoItem formaPagamentoItem = getItem(position);

        // A recycled row is reused as it is. A new one is inflated with attachToRoot false because
        // the list view adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_forma_pagamento_venda_row, parent, false);
        }

        Spinner spFormaPagamento = convertView.findViewById(R.id.spFormaPagamento);
        // Each spinner holds only this item's value and is disabled, so it acts as a label that
        // cannot be changed.
        String[] formaPagamento = new String[]{ formaPagamentoItem.getDescricao() };
        ArrayAdapter<String> dataAdapterFormaPagamento = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, formaPagamento);
        dataAdapterFormaPagamento.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFormaPagamento.setAdapter(dataAdapterFormaPagamento);
        spFormaPagamento.setEnabled(false);

        Spinner spBandeira = convertView.findViewById(R.id.spBandeira);
        String[] bandeiras = new String[]{ formaPagamentoItem.getBandeira() };
        ArrayAdapter<String> dataAdapterBandeira = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, bandeiras);
        dataAdapterBandeira.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBandeira.setAdapter(dataAdapterBandeira);
        spBandeira.setEnabled(false);

        LinearLayout llCartaoBandeira = convertView.findViewById(R.id.llCartaoBandeira);
        LinearLayout llCartaoValores = convertView.findViewById(R.id.llCartaoValores);
        LinearLayout llValeValores = convertView.findViewById(R.id.llValeValores);
        LinearLayout llFormaPagamentoValor = convertView.findViewById(R.id.llFormaPagamentoValor);

        // Both listeners are set again on every getView call. This way a recycled row acts on the
        // item now at its position, which is captured in the final local variable.
        convertView.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be dismissed by tapping outside it. Only "Sim!" deletes the
                // item, and "Não!" has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Atenção")
                        .setCancelable(false)
                        .setMessage("Tem certeza que deseja excluir esta forma de pagamento?")
                        .setPositiveButton("Sim!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                formaPagamentoVendaListener.onClickDelete(formaPagamentoItem);
                            }
                        }).setNegativeButton("Não!", null)
                    .create()
                    .show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formaPagamentoVendaListener.onClickEdit(formaPagamentoItem);
            }
        });

        // The card test runs first, so a credit or debit item shows the card panel even if it also
        // has a voucher value. Every branch sets the visibility of all four panels, because a
        // recycled row keeps whatever visibility its previous item left.
        if (formaPagamentoItem.isCartaoCredito() || formaPagamentoItem.isCartaoDebito()) {
            llCartaoBandeira.setVisibility(View.VISIBLE);
            llCartaoValores.setVisibility(View.VISIBLE);
            llValeValores.setVisibility(View.GONE);
            llFormaPagamentoValor.setVisibility(View.GONE);

            EditText edNCU = convertView.findViewById(R.id.edNCU);
            EditText edValorCartao = convertView.findViewById(R.id.edValorCartao);
            EditText edParcelaCartao = convertView.findViewById(R.id.edParcelaCartao);

            // The NSU, the value and the installment count (taken from getQuantidade) are shown
            // but disabled, so any change has to go through onClickEdit.
            edNCU.setText(formaPagamentoItem.getNsu());
            edNCU.setEnabled(false);

            edValorCartao.setText(String.format("R$ %s", numberFormat.format(formaPagamentoItem.getValor())));
            edValorCartao.setEnabled(false);

            edParcelaCartao.setText(String.valueOf(formaPagamentoItem.getQuantidade()));
            edParcelaCartao.setEnabled(false);
        } else {
            // getValorVale only chooses this branch. The voucher panel still displays getValor,
            // next to the quantity.
            if (formaPagamentoItem.getValorVale() != null) {
                llCartaoBandeira.setVisibility(View.GONE);
                llCartaoValores.setVisibility(View.GONE);
                llValeValores.setVisibility(View.VISIBLE);
                llFormaPagamentoValor.setVisibility(View.GONE);

                EditText edValorVale = convertView.findViewById(R.id.edValorVale);
                EditText edQuantidadeVale = convertView.findViewById(R.id.edQuantidadeVale);

                edValorVale.setText(String.format("R$ %s", numberFormat.format(formaPagamentoItem.getValor())));
                edValorVale.setEnabled(false);

                edQuantidadeVale.setText(String.valueOf(formaPagamentoItem.getQuantidade()));
                edQuantidadeVale.setEnabled(false);
            } else {
                llCartaoBandeira.setVisibility(View.GONE);
                llCartaoValores.setVisibility(View.GONE);
                llValeValores.setVisibility(View.GONE);
                llFormaPagamentoValor.setVisibility(View.VISIBLE);

                // Uses the same "R$" prefix and two-decimal format as the card and voucher panels.
                EditText edFormaPagamentoValor = convertView.findViewById(R.id.edFormaPagamentoValor);
                edFormaPagamentoValor.setText(String.format("R$ %s", numberFormat.format(formaPagamentoItem.getValor())));
            }
        }

        return convertView;
    }
}
