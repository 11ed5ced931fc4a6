/*
 * Shows the items of the sale held by the hosting ActivityVenda, keeps a running total and item
 * count, and lets the user add or remove items while adjusting product stock. The sale's uid and
 * pre-sale flag, read from ActivityVenda, select the items node for every read and write, so the
 * fragment must be hosted by ActivityVenda with that sale loaded. onViewCreated attaches a
 * persistent totals listener and a FirebaseRecyclerAdapter on that node, and onDestroyView
 * detaches both. A product picked in ActivityProdutos returns through onActivityResult, which
 * merges or appends the item, updates the order total in ActivityVenda and takes the quantity off
 * stock; deleting a row puts the quantity back and subtracts the item's subtotal.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.WrapContentLinearLayoutManager;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityProdutos;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityVenda;
import br.eti.mzsistemas.forcadevendas.layout.adapter.VendaItemListener;
import br.eti.mzsistemas.forcadevendas.layout.adapter.VendaItemViewHolder;
import br.eti.mzsistemas.forcadevendas.model.Produto;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;
import br.eti.mzsistemas.forcadevendas.utils.ProgressFactory;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.util.Locale;

public class VendaItemFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Public so code outside the fragment can reach the adapter; it is replaced each time the view
     * is created.
     */
    public FirebaseRecyclerAdapter<Produto, VendaItemViewHolder> mFirebaseAdapter;
    private TextView pedidoItemValor;
    private TextView pedidoItemContador;
    private FirebaseUtils firebaseUtils;
    /**
     * Fraction digits are fixed at two in onCreate, so a total of 20.5 shows as "20,50".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt","BR"));
    /**
     * Three separate dialogs, one per phase (totalling, adding an item, updating stock), so each
     * is shown and hidden on its own.
     */
    private ProgressFactory progressFactory;
    private ProgressFactory progressFactoryEstoque;
    private ProgressFactory progressFactoryItensVenda;
    /**
     * Kept so onDestroyView can detach exactly this listener; the adapter manages its own
     * listener.
     */
    private ValueEventListener itensVendaListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        firebaseUtils = new FirebaseUtils(getContext());
        progressFactory = new ProgressFactory(getActivity(), "Totalizando itens da venda...");
        progressFactoryItensVenda = new ProgressFactory(getActivity(), "Carregando itens da venda...");
        progressFactoryEstoque = new ProgressFactory(getActivity(), "Atualizando estoque...");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_venda_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            recyclerView = view.findViewById(R.id.recyclerView);
            pedidoItemValor = view.findViewById(R.id.pedidoItemValor);
            pedidoItemContador = view.findViewById(R.id.pedidoItemContador);
            // Marks the list's own size as fixed, so changes in item count do not make it
            // re-measure itself.
            recyclerView.setHasFixedSize(true);
            WrapContentLinearLayoutManager wrapContentLinearLayoutManager =
                    new WrapContentLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    wrapContentLinearLayoutManager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);
            View fab = view.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 456 is the one onActivityResult checks to recognise a product
                    // pick.
                    startActivityForResult(new Intent(getContext(), ActivityProdutos.class), 456);
                }
            });
            // Raises the button above the list in drawing order so rows do not cover it.
            fab.bringToFront();

            // Shown until the first totals callback or a cancellation hides it.
            progressFactory.show();
            // addValueEventListener returns the listener it was given, which is stored so it can
            // be removed later.
            itensVendaListener = firebaseUtils.getVendasVendaItemRef(
                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                ).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Recomputed from scratch on every change, so additions, quantity changes and
                    // removals all show; e.g. items with subtotals 12,50 and 7,50 give "R$ 20,00"
                    // and "2 item(s)".
                    Double total = 0.0;
                    int contador = 0;
                    for (DataSnapshot itemSnapShot: dataSnapshot.getChildren()) {
                        Produto p = itemSnapShot.getValue(Produto.class);
                        total += p.getSubTotal();
                        contador++;
                    }
                    pedidoItemValor.setText(String.format("R$ %s", numberFormat.format(total)));
                    pedidoItemContador.setText(String.format("%s item(s)", contador));
                    // Hidden on every callback; only the first call has a visible effect, since
                    // later changes do not show the dialog again.
                    progressFactory.hide();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressFactory.hide();
                }
            });

            //monta consulta
            FirebaseRecyclerOptions<Produto> options =
                    new FirebaseRecyclerOptions.Builder<Produto>()
                            .setQuery(firebaseUtils.getVendasVendaItemRef(
                                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                            ), Produto.class)
                            .build();

            // The adapter queries the same node as the totals listener, so the list and the totals
            // follow the same data.
            mFirebaseAdapter = createFirebaseAdapter(options);
            // startListening is called here directly, so the adapter begins fetching as soon as
            // the view exists; onDestroyView stops it.
            mFirebaseAdapter.startListening();
            recyclerView.setAdapter(mFirebaseAdapter);
        } catch (Exception e) {
            Log.e(VendaItemFragment.class.getName(), (e.getMessage() != null ? e.getMessage() : "N/A"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The totals listener and the list's adapter end with the view; onViewCreated starts
        // them again.
        if (itensVendaListener != null) {
            // A new reference to the same path is built from the current sale for the removal,
            // since the one used to attach the listener was not kept.
            firebaseUtils.getVendasVendaItemRef(
                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                    ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                ).removeEventListener(itensVendaListener);
        }
        if (mFirebaseAdapter != null) {
            mFirebaseAdapter.stopListening();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, and any result other than RESULT_OK, such as a
        // cancelled picker, fall through with no change.
        if (requestCode == 456) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picker returns the product as a serializable extra and the amount as an
                    // int extra; a missing product ends handling before any write.
                    final Produto produtoSelecionado = (Produto) data.getSerializableExtra("produto");
                    if (produtoSelecionado == null)
                        return;
                    // getIntExtra falls back to 0 when the extra is absent, so a missing or
                    // non-positive amount also ends handling with nothing written.
                    final Integer quantidadeSelecionada = data.getIntExtra("quantidade", 0);
                    if (quantidadeSelecionada < 1)
                        return;
                    // Covers only the read of the current items; it is hidden right after the
                    // writes are issued.
                    progressFactoryItensVenda.show();
                    firebaseUtils.getVendasVendaItemRef(
                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                        ).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // An items node that does not exist yet means the sale has no items,
                            // so the first item goes under key "0".
                            if (!dataSnapshot.exists()) {
                                // cadastraNovoProduto already adds this item's subtotal to the
                                // order total, so no separate total update is needed here.
                                Produto p = cadastraNovoProduto(produtoSelecionado, quantidadeSelecionada);
                                //inseri na posicao 0 (nenhum item na venda)
                                firebaseUtils.getVendasVendaItemRef(
                                        ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                        ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                                    ).child("0")
                                    .setValue(p);
                            } else {
                                Produto produtoVendaItem = null;
                                String chavePosicao = null;
                                // Starts at 0, so with a single existing item under "0" a new
                                // product is stored under "1".
                                Integer maiorChave = 0;
                                // The loop scans every item: it records the item with the picked
                                // code and the highest key. Keys are parsed as integers, so this
                                // relies on every key under the items node being numeric; e.g.
                                // keys "0", "1" and "3" give maiorChave 3 and a new item under
                                // "4".
                                for (DataSnapshot itemSnapShot: dataSnapshot.getChildren()) {
                                    // Products are matched by code alone; if several items share
                                    // the code, the last one read is the one updated.
                                    if(produtoSelecionado.getCodigo().equals(itemSnapShot.getValue(Produto.class).getCodigo())){
                                        produtoVendaItem = itemSnapShot.getValue(Produto.class);
                                        chavePosicao = itemSnapShot.getKey();
                                    }
                                    if(Integer.valueOf(itemSnapShot.getKey()) > maiorChave)
                                        maiorChave = Integer.valueOf(itemSnapShot.getKey());
                                }
                                if (produtoVendaItem != null) {
                                    //ja tem item; incrementa quantidade
                                    Double subTotalAnterior = produtoVendaItem.getSubTotal();
                                    produtoVendaItem.setQuantidade(produtoVendaItem.getQuantidade() + quantidadeSelecionada);
                                    Double diferencaSubTotal = produtoVendaItem.getSubTotal() - subTotalAnterior;
                                    ((ActivityVenda)getActivity()).incrementaTotalPedido(diferencaSubTotal);
                                    firebaseUtils.getVendasVendaItemRef(
                                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                            ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                                        ).child(chavePosicao)
                                        .setValue(produtoVendaItem);
                                } else {
                                    // A code not yet in the sale is appended one past the highest
                                    // key, so existing items keep their keys even after gaps left
                                    // by deletions.
                                    Produto p = cadastraNovoProduto(produtoSelecionado, quantidadeSelecionada);
                                    firebaseUtils.getVendasVendaItemRef(
                                             ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                             ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                                        ).child(String.valueOf(maiorChave + 1))
                                        .setValue(p);
                                }
                            }

                            // atualiza estoque
                            progressFactoryEstoque.show();
                            // The stock write runs after the item write has been issued in every
                            // branch. It takes the chosen amount off the stock as stored now, not
                            // as the picker read it, e.g. stock 10 with 3 chosen gives 7, and only
                            // the first product with a matching code is updated.
                            firebaseUtils.getProdutosRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The stock list is searched by code; if no product matches,
                                    // the stock write is skipped and only the dialog is hidden.
                                    for (DataSnapshot itemSnapShot: dataSnapshot.getChildren()) {
                                        Produto produto = itemSnapShot.getValue(Produto.class);
                                        if (produtoSelecionado.getCodigo().equals(produto.getCodigo())) {
                                            firebaseUtils.getProdutosRef().child(itemSnapShot.getKey())
                                                    .child("estoque")
                                                    .setValue(produto.getEstoque() - quantidadeSelecionada);
                                            // Stops at the first match, so a code repeated in the
                                            // product list affects only the first entry read.
                                            break;
                                        }
                                    }
                                    progressFactoryEstoque.hide();
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    progressFactoryEstoque.hide();
                                }
                            });

                            // Hidden right after the item and stock writes are issued, without
                            // waiting for either to finish.
                            progressFactoryItensVenda.hide();
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressFactoryItensVenda.hide();
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions raised while reading the extras or starting the read reach
                    // this handler; the callbacks run later, outside it.
                    Log.e(VendaItemFragment.class.getName(), (e.getMessage() != null ? e.getMessage() : "N/A"));
                    progressFactoryItensVenda.hide();
                }
            }
        }
    }

    /**
     * Builds a new item from the picked product's code, description and value with the chosen
     * quantity. As a side effect it adds the new item's subtotal to ActivityVenda's order total,
     * so callers must not add it again.
     */
    private Produto cadastraNovoProduto(Produto produtoSelecionado, Integer quantidadeSelecionada) {
        Produto p = new Produto();
        p.setCodigo(produtoSelecionado.getCodigo());
        p.setDescricao(produtoSelecionado.getDescricao());
        p.setValor(produtoSelecionado.getValor());
        p.setQuantidade(quantidadeSelecionada);
        ((ActivityVenda)getActivity()).incrementaTotalPedido(p.getSubTotal());
        return p;
    }

    /**
     * Builds the list adapter over the given options; each row gets a delete listener that
     * reverses that item's effect on stock and on the order total.
     */
    private FirebaseRecyclerAdapter<Produto, VendaItemViewHolder> createFirebaseAdapter(FirebaseRecyclerOptions<Produto> options) {
        return new FirebaseRecyclerAdapter<Produto, VendaItemViewHolder>(options) {

            @NonNull
            @Override
            public VendaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_venda_item_row, parent, false);
                // Row params are set explicitly to full width and wrapped height.
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                // Delete runs in steps: find the product in stock by code, write stock plus the
                // item's quantity, start a read of the sale's items to remove the first with that
                // code, then subtract the item's subtotal from the order total. The subtraction
                // happens as soon as the removal read is started, not after it completes, and if
                // no product in stock matches the code, neither the item nor the total changes.
                return new VendaItemViewHolder(view, new VendaItemListener() {
                    @Override
                    public void onDelete(final Produto itemVenda) {
                        //recupera quantidade atual produto estoque
                        firebaseUtils.getProdutosRef().addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot itemSnapShot : dataSnapshot.getChildren()) {
                                    if (itemVenda.getCodigo().equals(itemSnapShot.getValue(Produto.class).getCodigo())) {
                                        //incrementa a quantidade em estoque do produto
                                        Produto produtoEstoque = itemSnapShot.getValue(Produto.class);
                                        firebaseUtils.getProdutosRef().child(itemSnapShot.getKey())
                                                .child("estoque")
                                                .setValue(produtoEstoque.getEstoque() + itemVenda.getQuantidade());
                                        //remove item
                                        firebaseUtils.getVendasVendaItemRef(
                                                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                                            ).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Removes only the first item with the deleted
                                                // item's code, matched by code rather than by the
                                                // row's key.
                                                for (DataSnapshot itemVendaItemSnapShot : dataSnapshot.getChildren()) {
                                                    if (itemVenda.getCodigo().equals(itemVendaItemSnapShot.getValue(Produto.class).getCodigo())) {
                                                        firebaseUtils.getVendasVendaItemRef(
                                                                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getUidVenda(),
                                                                ((ActivityVenda) getActivity()).getVenda().getInformacoesVenda().getPreVenda()
                                                            ).child(itemVendaItemSnapShot.getKey()).removeValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {}
                                        });
                                        //decrementa total do item removido
                                        ((ActivityVenda)getActivity()).decrementaTotalPedido(itemVenda.getSubTotal());
                                        // Stops after the first stock match, so the item is
                                        // removed and the total decremented at most once per
                                        // delete.
                                        break;
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {}
                        });
                    }
                });
            }

            @Override
            protected void onBindViewHolder(@NonNull VendaItemViewHolder viewHolder, int position, @NonNull Produto model) {
                // Display of each row is left to VendaItemViewHolder.bind.
                viewHolder.bind(model);
            }
        };
    }
}
