/*
 * Shows a Cliente in a RecyclerView row and handles taps on that row. bind stores the client and
 * fills the name, address and phone fields, using a fixed placeholder text when a value is
 * missing. A tap goes to the ListaClienteListener given to the constructor. When that listener is
 * null, the tap opens ActivityClienteDetalhes with the client as the "cliente" extra instead. bind
 * has to run before the row can be tapped, because onClick uses the client that bind stored.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityClienteDetalhes;
import br.eti.mzsistemas.forcadevendas.model.Cliente;

public class ClienteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View mView;
    Context mContext;
    private Cliente cliente;

    private ListaClienteListener listaClienteListener;

    public ClienteViewHolder(View itemView, ListaClienteListener listaClienteListener) {
        super(itemView);
        this.mView = itemView;
        this.mContext = itemView.getContext();
        itemView.setOnClickListener(this);
        this.listaClienteListener = listaClienteListener;
    }

    public void bind(Cliente cliente) {
        this.cliente = cliente;

        TextView txtNome = mView.findViewById(R.id.txtNome);
        TextView txtEndereco = mView.findViewById(R.id.txtEndereco);
        TextView txtTelefone = mView.findViewById(R.id.txtTelefone);

        // Name and phone are treated as missing when null or empty, and both cases show the
        // placeholder.
        if (cliente.getNome() != null && !cliente.getNome().isEmpty()) {
            txtNome.setText(cliente.getNome());
        } else {
            txtNome.setText("NOME NÃO INFORMADO");
        }

        // The address comes from obtemEndereco and is compared only with the empty string before
        // it is displayed.
        if (!cliente.obtemEndereco().equals("")) {
            txtEndereco.setText(cliente.obtemEndereco());
        } else {
            txtEndereco.setText("ENDEREÇO NÃO INFORMADO");
        }

        if (cliente.getTelefone() != null && !cliente.getTelefone().isEmpty()) {
            txtTelefone.setText(cliente.getTelefone());
        } else {
            txtTelefone.setText("TELEFONE NÃO INFORMADO");
        }
    }

    @Override
    public void onClick(View v) {
        // A non-null listener lets the host screen decide what a tap does, which is useful when
        // picking a client. Without one, the row opens the details screen itself.
        if (listaClienteListener != null) {
            listaClienteListener.onClickRow(cliente);
        } else {
            Intent intent = new Intent(mContext, ActivityClienteDetalhes.class);
            intent.putExtra("cliente", cliente);
            mContext.startActivity(intent);
        }
    }
}
