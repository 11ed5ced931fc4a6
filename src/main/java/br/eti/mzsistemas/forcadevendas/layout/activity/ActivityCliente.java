/*
 * Hosts the customer list as a picker: a ListaClienteFragment fills the frameLayout, and its row
 * listener hands the tapped Cliente back to the caller as this activity's result.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ListaClienteListener;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ListaClienteFragment;
import br.eti.mzsistemas.forcadevendas.model.Cliente;

/**
 * Customer pick for the sale: the tapped customer comes back with RESULT_OK in the "cliente" extra.
 */
public class ActivityCliente extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);
        setSupportActionBar(findViewById(R.id.toolbar));

        ListaClienteFragment listaClienteFragment = new ListaClienteFragment();
        // The listener is attached before the fragment is committed, so it is already in place
        // when the list can first be tapped.
        listaClienteFragment.setListaClienteListener(new ListaClienteListener() {
            @Override
            public void onClickRow(Cliente cliente) {
                Intent data = new Intent();
                // Cliente is Serializable, which lets putExtra carry the whole object in the
                // returned Intent.
                data.putExtra("cliente", cliente);
                setResult(RESULT_OK, data);
                // finish closes the picker, and the caller then receives RESULT_OK with the data
                // in onActivityResult.
                finish();
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, listaClienteFragment)
                .commit();
    }
}
