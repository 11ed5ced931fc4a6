/*
 * Shows the sales for one tab of ListaVendaFragment, filtered to a single pre-sale flag and status
 * through the combined child "informacoesVenda/preVendaStatusVenda". All three values come from
 * the fragment arguments read in onCreate. onViewCreated builds the query and starts a FirebaseUI
 * adapter, which onDestroyView stops. When codigoPreVenda names a sale, the first binding of that
 * sale's row triggers the holder's onClick once, and the code is then cleared.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.WrapContentLinearLayoutManager;
import br.eti.mzsistemas.forcadevendas.layout.adapter.VendaViewHolder;
import br.eti.mzsistemas.forcadevendas.model.Venda;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

public class ListaVendaTabFragment extends Fragment {

    private FirebaseUtils firebaseUtils;
    private FirebaseRecyclerAdapter<Venda, VendaViewHolder> mFirebaseAdapter;
    private boolean preVenda;
    /**
     * The StatusVenda ordinal from the arguments. It defaults to 0 when the key is missing.
     */
    private Integer statusVenda;
    /**
     * The key of a sale to open automatically. It is set to null after its first use in this
     * fragment.
     */
    private String codigoPreVenda;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preVenda = getArguments().getBoolean("preVenda");
        // getArguments() must not be null, since each of these reads would otherwise throw.
        statusVenda = getArguments().getInt("statusVenda");
        codigoPreVenda = getArguments().getString("codigoPreVenda");
        firebaseUtils = new FirebaseUtils(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_venda_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        // The query matches the stored combined key exactly. For example, preVenda false with
        // status ordinal 1 selects the rows whose key is "false-1".
        FirebaseRecyclerOptions<Venda> options = new FirebaseRecyclerOptions.Builder<Venda>()
                .setQuery(firebaseUtils.getVendasRef(preVenda)
                        .orderByChild("informacoesVenda/preVendaStatusVenda")
                        .equalTo(String.format("%s-%s", String.valueOf(preVenda), String.valueOf(statusVenda))), Venda.class)
                .build();

        mFirebaseAdapter = createFirebaseAdapter(options);
        // The adapter starts listening here and is stopped in onDestroyView.
        mFirebaseAdapter.startListening();
        recyclerView.setAdapter(mFirebaseAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's listener ends with its view; onViewCreated starts a new one.
        mFirebaseAdapter.stopListening();
    }

    private FirebaseRecyclerAdapter<Venda, VendaViewHolder> createFirebaseAdapter(FirebaseRecyclerOptions<Venda> options) {
        return new FirebaseRecyclerAdapter<Venda, VendaViewHolder>(options) {

            @NonNull
            @Override
            public VendaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vendas_row, parent, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);

                return new VendaViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull final VendaViewHolder viewHolder, int position, @NonNull final Venda venda) {
                // The Firebase key of the row is passed along with the sale, because the Venda
                // object alone does not carry it.
                viewHolder.bind(venda, getRef(position).getKey());

                // opens the requested pre-sale once, when its row is first bound
                if (ListaVendaTabFragment.this.codigoPreVenda != null
                        && ListaVendaTabFragment.this.codigoPreVenda.equals(getRef(position).getKey())) {
                    // Cleared before the click runs, so rebinding the same row, for example after
                    // scrolling, does not open it again.
                    ListaVendaTabFragment.this.codigoPreVenda = null;
                    // The holder's own click handler runs with a null view. Only the tab whose
                    // query contains that key reaches this point.
                    viewHolder.onClick(null);
                }
            }
        };
    }
}
