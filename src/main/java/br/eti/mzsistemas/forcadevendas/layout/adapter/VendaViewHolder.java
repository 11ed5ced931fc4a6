/*
 * Shows a Venda in a RecyclerView row with the client's name, phone and address, the sale total,
 * and a countdown for open pre-sales that have a deadline. bind stores the sale and copies the
 * given uid into its information when it is a pre-sale. It then fills each text, using a
 * placeholder for missing data, and sets the countdown state. A tap opens ActivityVenda unless the
 * sale is finalized. onClick sends the same Venda object that bind stored, so the uid written in
 * bind goes along with it.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityVenda;
import br.eti.mzsistemas.forcadevendas.model.StatusVenda;
import br.eti.mzsistemas.forcadevendas.model.Venda;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import java.text.NumberFormat;
import java.util.Locale;

public class VendaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View mView;
    Context mContext;
    private Venda venda;
    /**
     * The constructor fixes this format to two decimals, so a total of 1500 is shown as "R$
     * 1.500,00".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

    public VendaViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
        this.mContext = itemView.getContext();
        itemView.setOnClickListener(this);

        this.numberFormat.setMaximumFractionDigits(2);
        this.numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * uidVenda is written into the sale only when it is a pre-sale and is ignored otherwise.
     * getPreVenda is compared as a boolean, so it must not be null here.
     */
    public void bind(Venda venda, String uidVenda) {
        this.venda = venda;

        if (venda.getInformacoesVenda().getPreVenda()) {
            this.venda.getInformacoesVenda().setUidVenda(uidVenda);
        }

        TextView txtNome = mView.findViewById(R.id.txtNome);
        // Each client field falls back to its placeholder when either the client or that value is
        // null. An empty string is shown as it is.
        if (venda.getInformacoesVenda().getClienteVenda() != null && venda.getInformacoesVenda().getClienteVenda().obtemNomeCliente() != null) {
            txtNome.setText(venda.getInformacoesVenda().getClienteVenda().obtemNomeCliente());
        } else {
            txtNome.setText("Nome: Não informado");
        }

        TextView txtTelefone = mView.findViewById(R.id.txtTelefone);
        if (venda.getInformacoesVenda().getClienteVenda() != null && venda.getInformacoesVenda().getClienteVenda().obtemTelefoneCliente() != null) {
            txtTelefone.setText(venda.getInformacoesVenda().getClienteVenda().obtemTelefoneCliente());
        } else {
            txtTelefone.setText("Tel.: Não informado");
        }

        TextView txtEndereco = mView.findViewById(R.id.txtEndereco);
        if (venda.getInformacoesVenda().getClienteVenda() != null && venda.getInformacoesVenda().getClienteVenda().obtemEnderecoCliente() != null) {
            txtEndereco.setText(venda.getInformacoesVenda().getClienteVenda().obtemEnderecoCliente());
        } else {
            txtEndereco.setText("End.: Não informado");
        }

        TextView txtTotal = mView.findViewById(R.id.txtTotal);
        // A null total shows the placeholder instead of a formatted "R$" amount.
        if (venda.getInformacoesVenda().getTotal() != null) {
            txtTotal.setText(String.format("R$ %s", numberFormat.format(venda.getInformacoesVenda().getTotal())));
        } else {
            txtTotal.setText("Total: Não informado");
        }


        CountdownView countDownView = mView.findViewById(R.id.countDownView);
        // With no deadline the countdown is hidden, whatever the sale's status.
        if (venda.getInformacoesVenda().getPrazoPreVenda() != null) {
            Long agora = System.currentTimeMillis();

            // The deadline is compared with currentTimeMillis, so it is in epoch milliseconds. A
            // deadline exactly equal to now still counts as not expired.
            boolean expirado = agora > venda.getInformacoesVenda().getPrazoPreVenda();
            boolean preVenda = venda.getInformacoesVenda().getPreVenda();
            // The status is stored as a StatusVenda ordinal, so it is compared with
            // Aberto.ordinal(). A null status would fail when it is unboxed here.
            boolean aberto = venda.getInformacoesVenda().getStatusVenda() == StatusVenda.Aberto.ordinal();

            // Only an open pre-sale shows the timer. Both branches set visibility explicitly
            // because the view may be a recycled row.
            if (!preVenda || !aberto) {
                countDownView.setVisibility(View.GONE);
            } else {
                countDownView.setVisibility(View.VISIBLE);

                DynamicConfig.Builder builder = new DynamicConfig.Builder();
                // When the deadline has passed, the timer is restyled with a dark red background,
                // set to zero and stopped, so it stays frozen at zero instead of keeping what a
                // reused row showed.
                if (expirado){
                    DynamicConfig.BackgroundInfo backgroundInfo = new DynamicConfig.BackgroundInfo();

                    backgroundInfo.setColor(0xFF840000)
                            .setSize(25f)
                            .setRadius(2f)
                            .setShowTimeBgDivisionLine(true);

                    // The expired style shows hours, minutes and seconds in bold white, without
                    // days or milliseconds.
                    builder.setTimeTextSize(18)
                            .setTimeTextColor(0xFFffffff)
                            .setTimeTextBold(true)
                            .setSuffixTextColor(0xFF000000)
                            .setSuffixTextSize(18)
                            .setBackgroundInfo(backgroundInfo)
                            .setShowDay(false)
                            .setShowHour(true)
                            .setShowMinute(true)
                            .setShowSecond(true)
                            .setShowMillisecond(false);

                    countDownView.dynamicShow(builder.build());

                    countDownView.updateShow(0);
                    countDownView.stop();
                } else {
                    // start counts down the milliseconds it is given, so it gets the time left
                    // until the deadline.
                    countDownView.start(venda.getInformacoesVenda().getPrazoPreVenda() - agora);
                }
            }
        } else {
            // Hides the timer that a recycled row may have shown for a sale with a deadline.
            countDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // A null status counts as not finalized, so the sale opens. Only a status equal to
        // Finalizado.ordinal() makes the tap do nothing.
        if (venda.getInformacoesVenda().getStatusVenda() == null || StatusVenda.Finalizado.ordinal() != venda.getInformacoesVenda().getStatusVenda()) {
            Intent intent = new Intent(mContext, ActivityVenda.class);
            // Sends the bound Venda as the "venda" extra, including any uid that bind set for a
            // pre-sale.
            intent.putExtra("venda", venda);
            mContext.startActivity(intent);
        }
    }
}
