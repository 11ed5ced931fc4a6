/*
 * Shows a read-only detail view of a Cliente passed under the "cliente" extra and closes at once
 * if the extra is absent or null. Each text field shows its value, or "Não informado" when the
 * value is null; empty strings are shown as they are. Whether the customer is a legal entity
 * decides which rows appear: company name and CNPJ for a legal entity, CPF otherwise. The CNPJ and
 * CPF rows are both filled from the same getCpfCnpj value.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.Cliente;

public class ActivityClienteDetalhes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_cliente_detalhes);
            if (!getIntent().hasExtra("cliente")){
                finish();
                // The return stops setup, so no view is filled for a missing customer.
                return;
            }
            Cliente cliente = (Cliente) getIntent().getSerializableExtra("cliente");
            if (cliente == null){
                finish();
                return ;
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            // The toolbar arrow simply closes the screen, since there is no edited data here.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView clienteCodigo = findViewById(R.id.clienteCodigo);
            if (cliente.getIdCliente() != null) {
                clienteCodigo.setText(String.valueOf(cliente.getIdCliente()));
            } else {
                clienteCodigo.setText("Não informado");
            }

            TextView clienteNome = findViewById(R.id.clienteNome);
            if (cliente.getNome() != null){
                clienteNome.setText(cliente.getNome());
            } else {
                clienteNome.setText("Não informado");
            }

            TextView clienteRazao = findViewById(R.id.clienteRazao);
            // For a person, the company-name row and its separator are hidden instead of filled.
            if (cliente.isPessoaJuridica()){
                clienteRazao.setText(cliente.getRazaoSocial() != null ? cliente.getRazaoSocial() : "Não informado");
            } else {
                findViewById(R.id.separatorRazao).setVisibility(View.GONE);
                findViewById(R.id.llRazao).setVisibility(View.GONE);
            }

            // The CNPJ and CPF rows exclude each other: in every case one of the two is hidden,
            // chosen by isPessoaJuridica.
            TextView clienteCNPJ = findViewById(R.id.clienteCNPJ);
            if (cliente.isPessoaJuridica()){
                clienteCNPJ.setText(cliente.getCpfCnpj() != null ? cliente.getCpfCnpj() : "Não informado");
            } else {
                findViewById(R.id.llClienteCNPJ).setVisibility(View.GONE);
            }

            TextView clienteCPF = findViewById(R.id.clienteCPF);
            if (!cliente.isPessoaJuridica()){
                clienteCPF.setText(cliente.getCpfCnpj() != null ? cliente.getCpfCnpj() : "Não informado");
            } else {
                findViewById(R.id.llClienteCPF).setVisibility(View.GONE);
            }

            TextView clienteCelular= findViewById(R.id.clienteCelular);
            if (cliente.getTelefone() != null){
                clienteCelular.setText(cliente.getTelefone());
            } else {
                clienteCelular.setText("Não informado");
            }

            TextView clienteEndereco= findViewById(R.id.clienteEndereco);
            if (cliente.getEndereco() != null){
                clienteEndereco.setText(cliente.getEndereco());
            } else {
                clienteEndereco.setText("Não informado");
            }

            TextView clienteObs= findViewById(R.id.clienteObs);
            if (cliente.getObservacoes() != null){
                clienteObs.setText(cliente.getObservacoes());
            } else {
                clienteObs.setText("Não informado");
            }
        } catch (Exception e){
            // Any failure during setup is only logged, and the screen stays open with whatever was
            // filled so far.
            Log.e(ActivityClienteDetalhes.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
        }
    }
}
