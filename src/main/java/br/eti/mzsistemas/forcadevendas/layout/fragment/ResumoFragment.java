/*
 * Loads a one-time summary of stored sales, pre-sales and product stock and shows it in the
 * summary layout. onCreate prepares the Firebase helper and a two-decimal pt-BR number format.
 * onViewCreated binds the text views, resets the running totals and issues three single-value
 * reads. The two sales reads run independently and each adds into its own fields, then recomputes
 * the grand total and units sold from both pairs, so whichever callback arrives second shows the
 * complete figures. The stock read keeps its count local and fills only its own field, and tapping
 * the products card opens ActivityProdutos.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityProdutos;
import br.eti.mzsistemas.forcadevendas.model.Produto;
import br.eti.mzsistemas.forcadevendas.model.Venda;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.util.Locale;

public class ResumoFragment extends Fragment {

    private FirebaseUtils firebaseUtils;
    private TextView txtTotalVendas;
    private TextView txtTotalPreVendas;
    private TextView txtTotalGeral;
    private TextView txtTotalProdutoVendido;
    private TextView txtTotalProdutoEstoque;
    /**
     * Running sums shared by the two sales callbacks: each callback adds only into its own value
     * and unit count, but reads the other pair to show combined figures.
     */
    private Double valorTotalVendas = 0.0;
    private Double valorTotalPreVendas = 0.0;
    private Double valorTotalGeral = 0.0;
    private Integer totalProdutoVendidoVenda = 0;
    private Integer totalProdutoVendidoPreVenda = 0;
    /**
     * A pt-BR format groups thousands with a dot and separates decimals with a comma; with the
     * fraction digits fixed in onCreate, 1234.5 is formatted as "1.234,50".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseUtils = new FirebaseUtils(getContext());
        // Setting both the maximum and the minimum to 2 keeps cents fixed, so 10.0 shows as
        // "10,00" and 3.456 as "3,46".
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resumo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            txtTotalVendas = view.findViewById(R.id.totalVendas);
            txtTotalPreVendas = view.findViewById(R.id.totalPreVendas);
            txtTotalGeral = view.findViewById(R.id.totalGeral);
            txtTotalProdutoVendido = view.findViewById(R.id.totalProdutoVendido);
            txtTotalProdutoEstoque = view.findViewById(R.id.totalProdutoEstoque);
            // The products card is looked up by id; a layout without it throws here, and the outer
            // catch then skips every step below.
            View cardViewProdutos = view.findViewById(R.id.cardViewProdutos);
            cardViewProdutos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ActivityProdutos.class));
                }
            });
            // Reset before the reads are issued, because these fields live on the fragment and
            // survive view recreation; without the reset a new view would add this load on top of
            // the previous sums.
            valorTotalVendas = 0.0;
            valorTotalPreVendas = 0.0;
            valorTotalGeral = 0.0;
            totalProdutoVendidoVenda = 0;
            totalProdutoVendidoPreVenda = 0;
            // Reads the non-pre-sale node once; a single-value listener does not stay attached, so
            // later changes are not reflected until the view is created again.
            firebaseUtils.getVendasRef(false).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        for (DataSnapshot itemSnapShot: dataSnapshot.getChildren()) {
                            Venda venda = itemSnapShot.getValue(Venda.class);
                            // A sale without informacoesVenda is left out of every total, as the
                            // sales lists leave it out.
                            if (venda.getInformacoesVenda() == null) {
                                continue;
                            }
                            // Each sale contributes its stored total, not a sum of its items,
                            // while the unit count below comes from the item quantities.
                            valorTotalVendas += venda.getInformacoesVenda().getTotal();
                            if(venda.getItensVenda() != null){
                                for(Produto produtoItemVenda : venda.getItensVenda()){
                                    totalProdutoVendidoVenda += produtoItemVenda.getQuantidade();
                                }
                            }
                        }
                        txtTotalVendas.setText(String.format("R$ %s", numberFormat.format(valorTotalVendas)));
                        // Recomputed in both callbacks from whatever has arrived so far; e.g.
                        // pre-sales of 50,00 arriving first show a grand total of 50,00, and sales
                        // of 120,00 arriving later make it 170,00.
                        valorTotalGeral = valorTotalPreVendas + valorTotalVendas;
                        txtTotalGeral.setText(String.format("R$ %s", numberFormat.format(valorTotalGeral)));
                        // Units sold combine both kinds of sale, so this field is also correct
                        // only after both callbacks have run.
                        txtTotalProdutoVendido.setText(String.valueOf(totalProdutoVendidoVenda + totalProdutoVendidoPreVenda));
                    } catch (Exception e) {
                        // An exception stops the loop and leaves this callback's text views
                        // unchanged; sums added before it stay in the fields and are only logged.
                        Log.e(ResumoFragment.class.getName(), (e.getMessage() != null ? e.getMessage() : "N/A"));
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
            // Same procedure for the pre-sale node; it writes valorTotalPreVendas and
            // totalProdutoVendidoPreVenda and leaves the sales pair to the other callback.
            firebaseUtils.getVendasRef(true).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        for (DataSnapshot itemSnapShot: dataSnapshot.getChildren()) {
                            Venda venda = itemSnapShot.getValue(Venda.class);
                            if (venda.getInformacoesVenda() == null) {
                                continue;
                            }
                            valorTotalPreVendas += venda.getInformacoesVenda().getTotal();
                            if(venda.getItensVenda() != null){
                                for(Produto produtoItemVenda : venda.getItensVenda()){
                                    totalProdutoVendidoPreVenda += produtoItemVenda.getQuantidade();
                                }
                            }
                        }
                        txtTotalPreVendas.setText(String.format("R$ %s", numberFormat.format(valorTotalPreVendas)));
                        valorTotalGeral = valorTotalPreVendas + valorTotalVendas;
                        txtTotalGeral.setText(String.format("R$ %s", numberFormat.format(valorTotalGeral)));
                        txtTotalProdutoVendido.setText(String.valueOf(totalProdutoVendidoVenda + totalProdutoVendidoPreVenda));
                    } catch (Exception e) {
                        Log.e(ResumoFragment.class.getName(), (e.getMessage() != null ? e.getMessage() : "N/A"));
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });

            firebaseUtils.getProdutosRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Kept local rather than in a field, so every view creation counts stock from
                    // zero with no reset needed.
                    Integer totalProdutoEstoque = 0;
                    for (DataSnapshot itemSnapShot: dataSnapshot.getChildren()) {
                        Produto produto = itemSnapShot.getValue(Produto.class);
                        // A product with no estoque value adds nothing to the units in stock.
                        if (produto.getEstoque() != null) {
                            totalProdutoEstoque += produto.getEstoque();
                        }
                    }
                    txtTotalProdutoEstoque.setText(String.valueOf(totalProdutoEstoque));
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        } catch (Exception e) {
            // Any exception while binding views or registering listeners is logged, and the setup
            // steps after it are skipped.
            Log.e(ResumoFragment.class.getName(), (e.getMessage() != null ? e.getMessage() : "N/A"));
        }
    }
}
