/*
 * Screen that only hosts ListaProdutosFragment in its frameLayout under the toolbar.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ListaProdutosFragment;

/**
 * Shows the product list; ListaProdutosFragment itself returns the chosen product and quantity
 * as this activity's result.
 */
public class ActivityProdutos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Runs only on a fresh start: after recreation the FragmentManager restores the fragment
        // itself, and a second replace would swap in a new instance in place of the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout, new ListaProdutosFragment())
                    .commit();
        }
    }
}
