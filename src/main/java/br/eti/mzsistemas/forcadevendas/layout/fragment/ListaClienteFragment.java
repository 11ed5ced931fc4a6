/*
 * Shows the clients stored under the Firebase clients reference in a RecyclerView ordered by name,
 * and lets the user narrow the list through a search dialog opened from the options menu.
 * onViewCreated attaches a FirebaseUI adapter for the full list. The dialog's Buscar button builds
 * a prefix query on the chosen field and swaps in a new adapter, stopping the old one first. The
 * spinner position of the last search is kept in the default SharedPreferences and restored when
 * the dialog opens again. Each row is a ClienteViewHolder that gets the listener set through
 * setListaClienteListener.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.WrapContentLinearLayoutManager;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ClienteViewHolder;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ListaClienteListener;
import br.eti.mzsistemas.forcadevendas.model.Cliente;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

public class ListaClienteFragment extends Fragment {

    private RecyclerView recyclerView;
    private FirebaseUtils firebaseUtils;
    /**
     * The adapter currently attached to the list. The search dialog replaces it, and onDestroyView
     * stops whichever one is current, so it must be the one that is listening.
     */
    private FirebaseRecyclerAdapter<Cliente, ClienteViewHolder> mFirebaseAdapter;
    /**
     * Passed to each ClienteViewHolder when the holder is created, so a listener set later reaches
     * only holders created after it.
     */
    private ListaClienteListener listaClienteListener;

    /**
     * These are assigned each time the search dialog is built and read by its spinner listener and
     * Buscar button, so they always point at the views of the latest dialog.
     */
    private EditText dialogEditText;
    private EditText dialogEditTextNumero;
    private Spinner dialogSpinner;

    private SharedPreferences sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the search item
        // never appears.
        setHasOptionsMenu(true);
        firebaseUtils = new FirebaseUtils(getContext());
        // Holds the last chosen search field under "posicao_busca_cliente" between dialog
        // openings.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_busca_cliente, null);
        dialogSpinner = view.findViewById(R.id.spBuscaCliente);

        dialogEditText = view.findViewById(R.id.edBuscaClienteTextPlain);
        dialogEditTextNumero = view.findViewById(R.id.edBuscaClienteNumero);

        // Restores the last used search field; the default 0 is the name search.
        dialogSpinner.setSelection(sharedPref.getInt("posicao_busca_cliente", 0));

        dialogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 is the number search, which has its own edit text; every other
                // position uses the plain-text field.
                if (position != 2) {
                    dialogEditText.setVisibility(View.VISIBLE);
                    dialogEditTextNumero.setVisibility(View.GONE);
                } else {
                    dialogEditText.setVisibility(View.GONE);
                    dialogEditTextNumero.setVisibility(View.VISIBLE);
                }
                // Saved on each selection, so the next dialog opens on the same field even if this
                // search is cancelled.
                sharedPref.edit().putInt("posicao_busca_cliente", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only the search item opens the dialog; for any other item the inflated view is just
        // dropped.
        if (item.getItemId() == R.id.action_search) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle("Buscar")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton("Buscar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // These defaults apply only if the spinner position is outside 0 to 3;
                            // the range then starts at the empty string and is not narrowed by a
                            // prefix.
                            String field = "nome";
                            String valorBusca = "";

                            // Maps the spinner position to the child key to order by: 0 nome, 1
                            // endereco, 2 numero and 3 bairro, with 2 read from the number field.
                            switch (dialogSpinner.getSelectedItemPosition()) {
                                case 0:
                                    field = "nome";
                                    valorBusca = dialogEditText.getText().toString();
                                    break;
                                case 1:
                                    field = "endereco";
                                    valorBusca = dialogEditText.getText().toString();
                                    break;
                                case 2:
                                    field = "numero";
                                    valorBusca = dialogEditTextNumero.getText().toString();
                                    break;
                                case 3:
                                    field = "bairro";
                                    valorBusca = dialogEditText.getText().toString();
                                    break;
                            }

                            // prefix search: "\uf8ff" closes the range after every value starting with valorBusca
                            Query query = firebaseUtils.getClientesRef()
                                    .orderByChild(field)
                                    .startAt(valorBusca.toUpperCase())
                                    .endAt(valorBusca.toUpperCase() + "\uf8ff");

                            // The term is upper-cased before the range is built, so typing "jo"
                            // gives a range starting at "JO" and matches stored values in their
                            // upper-case form.
                            FirebaseRecyclerOptions<Cliente> options = new FirebaseRecyclerOptions.Builder<Cliente>()
                                    .setQuery(query, Cliente.class)
                                    .build();

                            // A new adapter replaces the previous one, which stops listening.
                            mFirebaseAdapter.stopListening();
                            mFirebaseAdapter = createFirebaseAdapter(options);
                            mFirebaseAdapter.startListening();
                            recyclerView.setAdapter(mFirebaseAdapter);
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .create();

            alertDialog.show();
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_busca_cliente, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_cliente, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The initial list has no range, so it shows every client sorted by the "nome" child.
        FirebaseRecyclerOptions<Cliente> options = new FirebaseRecyclerOptions.Builder<Cliente>()
                .setQuery(firebaseUtils.getClientesRef().orderByChild("nome"), Cliente.class)
                .build();

        mFirebaseAdapter = createFirebaseAdapter(options);
        // A FirebaseUI adapter fills in rows only after startListening, which is why it is called
        // before the adapter is attached.
        mFirebaseAdapter.startListening();
        recyclerView.setAdapter(mFirebaseAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's listener ends with its view; onViewCreated starts a new one.
        mFirebaseAdapter.stopListening();
    }

    private FirebaseRecyclerAdapter<Cliente, ClienteViewHolder> createFirebaseAdapter(FirebaseRecyclerOptions<Cliente> options) {
        return new FirebaseRecyclerAdapter<Cliente, ClienteViewHolder>(options) {
            @NonNull
            @Override
            public ClienteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The row is inflated with the parent but not attached. The layout params then
                // force full width and content height.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_cliente_row, parent, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);

                // The listener is read here rather than at bind time, which is why it should be
                // set before the list first fills.
                return new ClienteViewHolder(view, listaClienteListener);
            }

            @Override
            protected void onBindViewHolder(@NonNull ClienteViewHolder viewHolder, int i, @NonNull Cliente cliente) {
                viewHolder.bind(cliente);
            }
        };
    }

    /**
     * Meant to be called by the host before rows are created; see the field comment for what
     * happens to holders that already exist.
     */
    public void setListaClienteListener(ListaClienteListener listaClienteListener) {
        this.listaClienteListener = listaClienteListener;
    }
}
