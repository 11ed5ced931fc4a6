/*
 * Lists the products under the Firebase products reference sorted by description, with a
 * SearchView in the options menu that filters them by description prefix. Tapping a row opens a
 * quantity dialog that shows the product's stock and its price formatted for pt-BR. A confirmed
 * quantity is returned to the host activity as the result. The search and the initial load both
 * build a FirebaseUI adapter through createFirebaseAdapter. Each search stops the previous adapter
 * before it attaches the new one, and onDestroyView stops whichever adapter is current.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.WrapContentLinearLayoutManager;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ListaProdutoListener;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ProdutoViewHolder;
import br.eti.mzsistemas.forcadevendas.model.Produto;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

import java.text.NumberFormat;
import java.util.Locale;

public class ListaProdutosFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The quantity field of the most recently opened dialog. The plus and minus buttons and the
     * confirm button all read it through this field.
     */
    private EditText edQuantidade;
    private TextView txtEstoque;
    private TextView txtValor;
    /**
     * Built in the constructor for the pt-BR locale and fixed to exactly two decimals in onCreate,
     * so 1234.5 is shown as "1.234,50".
     */
    private NumberFormat numberFormat;
    private FirebaseUtils firebaseUtils;
    /**
     * The adapter attached to the list right now. Searches replace it, and onDestroyView stops it.
     */
    private FirebaseRecyclerAdapter<Produto, ProdutoViewHolder> mFirebaseAdapter;

    public ListaProdutosFragment() {
        numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to run and install the SearchView.
        setHasOptionsMenu(true);

        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);

        firebaseUtils = new FirebaseUtils(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_busca_produto, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The menu item's action view is assumed to be a support SearchView; the query listener
        // below drives all filtering.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Query firebaseQuery;
                // A null or empty query (cleared text, below) lists every product instead of
                // running a prefix search.
                if (query != null && !query.isEmpty()) {
                    // prefix search: "\uf8ff" closes the range after every description starting with query
                    firebaseQuery = firebaseUtils.getProdutosRef()
                            .orderByChild("descricao")
                            .startAt(query.toUpperCase())
                            .endAt(query.toUpperCase() + "\uf8ff");
                } else {
                    // With no search text, this is the same unfiltered query used when the view is
                    // first created.
                    firebaseQuery = firebaseUtils.getProdutosRef().orderByChild("descricao");
                }

                FirebaseRecyclerOptions<Produto> options = new FirebaseRecyclerOptions.Builder<Produto>()
                        .setQuery(firebaseQuery, Produto.class)
                        .build();

                // A new adapter replaces the previous one, which stops listening.
                mFirebaseAdapter.stopListening();
                mFirebaseAdapter = createFirebaseAdapter(options);
                mFirebaseAdapter.startListening();
                recyclerView.setAdapter(mFirebaseAdapter);

                // The return value false lets SearchView also run its own default handling of the
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // SearchView never submits an empty query, so clearing the text lists all here.
                if (newText.isEmpty()) onQueryTextSubmit(newText);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_produto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields set here are used later by the search listener, so the view must exist before
        // a query is submitted.
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The divider follows the layout manager's orientation, so it is drawn between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        FirebaseRecyclerOptions<Produto> options = new FirebaseRecyclerOptions.Builder<Produto>()
                .setQuery(firebaseUtils.getProdutosRef().orderByChild("descricao"), Produto.class)
                .build();

        mFirebaseAdapter = createFirebaseAdapter(options);
        // The adapter starts listening here. This pairs with the stopListening call in
        // onDestroyView.
        mFirebaseAdapter.startListening();
        recyclerView.setAdapter(mFirebaseAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's listener ends with its view; onViewCreated starts a new one.
        mFirebaseAdapter.stopListening();
    }

    private FirebaseRecyclerAdapter<Produto, ProdutoViewHolder> createFirebaseAdapter(FirebaseRecyclerOptions<Produto> options) {
        return new FirebaseRecyclerAdapter<Produto, ProdutoViewHolder>(options) {
            @NonNull
            @Override
            public ProdutoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each holder gets its own listener that opens the quantity dialog for the product
                // it was clicked with.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_produto_row, parent, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);

                return new ProdutoViewHolder(view, new ListaProdutoListener() {
                    @Override
                    public void onClickProduto(final Produto produto) {
                        // The dialog view is inflated fresh on each click, and the fields below
                        // are re-pointed at its widgets.
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_produto_quantidade, null);
                        edQuantidade = view.findViewById(R.id.edQuantidade);

                        view.findViewById(R.id.btnMenos).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Integer quantidade = 0;

                                try {
                                    // The minus button never goes below 1: from "1" the value
                                    // would be 0, so it returns and the text stays "1".
                                    quantidade = Integer.valueOf(edQuantidade.getText().toString()) - 1;
                                    if (quantidade <= 0) return;

                                    // Text that is not a number throws in Integer.valueOf; the
                                    // exception is swallowed and the field is left as it is.
                                    edQuantidade.setText(String.valueOf(quantidade));
                                } catch (Exception ex) {}
                            }
                        });

                        view.findViewById(R.id.btnMais).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Integer quantidade = 0;

                                try {
                                    // The plus button adds one to the current number. With text
                                    // that is not a number, nothing changes.
                                    quantidade = Integer.valueOf(edQuantidade.getText().toString()) + 1;
                                    edQuantidade.setText(String.valueOf(quantidade));
                                } catch (Exception ex) {}
                            }
                        });

                        txtEstoque =  view.findViewById(R.id.txtEstoque);
                        txtValor =  view.findViewById(R.id.txtValor);

                        // Null stock or price leaves the layout's default text in place.
                        if (produto.getEstoque() != null) txtEstoque.setText(String.format("Estoque: %s", produto.getEstoque()));
                        if (produto.getValor() != null) txtValor.setText(numberFormat.format(produto.getValor()));

                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle(produto.getDescricao())
                                .setView(view)
                                .setCancelable(false)
                                .setPositiveButton("Confirmar!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // An empty field closes the dialog without doing
                                            // anything, because the button dismisses the dialog
                                            // before this returns.
                                            if (edQuantidade.getText().toString() == null
                                                    || edQuantidade.getText().toString().isEmpty()) return;

                                            Integer quantidade = Integer.valueOf(edQuantidade.getText().toString());
                                            if (quantidade == null) return;
                                            // Zero or negative quantities are ignored in the same
                                            // silent way.
                                            if (quantidade < 1) return;

                                            // A product with null stock is treated as having none.
                                            // With stock 5, a quantity of 6 shows this warning,
                                            // while 5 goes on to the result.
                                            if (produto.getEstoque() == null
                                                    || quantidade > produto.getEstoque()) {
                                                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                                        .setTitle("Atenção")
                                                        .setMessage("Quantidade informada é maior que o estoque atual!")
                                                        .setPositiveButton("Ok", null)
                                                        .setCancelable(false)
                                                        .create();
                                                alertDialog.show();
                                                return;
                                            }

                                            // The host activity gets the quantity and the product
                                            // under the keys "quantidade" and "produto". It then
                                            // finishes, which closes this list.
                                            Intent intent = new Intent();
                                            intent.putExtra("quantidade", quantidade);
                                            intent.putExtra("produto", produto);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        } catch (Exception e) {
                                            // Any failure here, such as a number too large for an
                                            // Integer, is only logged, with "N/A" when the
                                            // exception has no message.
                                            Log.e(ListaProdutosFragment.class.getName(), e.getMessage() == null ? "N/A" : e.getMessage());
                                        }
                                    }
                                })
                                .setNegativeButton("Cancelar", null)
                                .create();

                        alertDialog.show();
                    }
                });
            }

            @Override
            protected void onBindViewHolder(@NonNull ProdutoViewHolder viewHolder, int position, @NonNull Produto produto) {
                // Binding only hands the product to the holder; the click listener was attached
                // when the holder was created.
                viewHolder.bind(produto);
            }
        };
    }

}
