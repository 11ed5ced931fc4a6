/*
 * Drives the product list screen under Robolectric: products are written to the in-memory
 * database, the screen is opened signed in, and the test checks the sorted list, the search, the
 * quantity dialog's stock rule and the result handed back to the caller. Each action is followed
 * by MenuLogado.idle so that posted database callbacks and redraws have run before the views are
 * read.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityProdutos;
import br.eti.mzsistemas.forcadevendas.model.Produto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListaProdutosFragmentTest {

    /**
     * Joins the description of each row currently laid out as a child, in screen order, each
     * followed by ';', so three rows give "ARROZ 5KG;SABAO;SAL;". Only attached rows are counted,
     * so this relies on the few test rows all fitting on screen.
     */
    private static String descricoes(RecyclerView lista) {
        StringBuilder descricoes = new StringBuilder();
        for (int i = 0; i < lista.getChildCount(); i++) {
            descricoes.append(((TextView) lista.getChildAt(i).findViewById(R.id.txtDescricao)).getText()).append(';');
        }
        return descricoes.toString();
    }

    /**
     * Types the quantity, presses the positive button and drains the looper, then returns the
     * newest dialog, which is how the stock warning is reached.
     */
    private static AlertDialog confirma(AlertDialog dialogo, String quantidade) {
        ((TextView) dialogo.findViewById(R.id.edQuantidade)).setText(quantidade);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuLogado.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listaBuscaPorPrefixoEDevolveProdutoEQuantidadeDentroDoEstoque() throws Exception {
        // The products are written as SABAO, ARROZ, SAL, yet the first assertion expects ARROZ
        // first, so the list comes out ordered by description.
        MenuLogado.grava("produtos", "[{'codigo':'7','descricao':'SABAO','valor':4.5,'estoque':5},"
                + "{'codigo':'8','descricao':'ARROZ 5KG','valor':22.9,'estoque':10},{'codigo':'9','descricao':'SAL','valor':1.2,'estoque':2}]");
        MenuLogado.entra();
        Activity produtos = Robolectric.buildActivity(ActivityProdutos.class).setup().get();
        MenuLogado.idle();
        RecyclerView lista = produtos.findViewById(R.id.recyclerView);
        assertEquals("ARROZ 5KG;SABAO;SAL;", descricoes(lista));

        SearchView busca = (SearchView) ((Toolbar) produtos.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The lower-case "sa" keeps SABAO and SAL and drops ARROZ 5KG, so case does not matter to
        // the match.
        busca.setQuery("sa", true);
        MenuLogado.idle();
        assertEquals("SABAO;SAL;", descricoes(lista));
        busca.setQuery("", false);
        MenuLogado.idle();
        assertEquals("ARROZ 5KG;SABAO;SAL;", descricoes(lista));

        // With the search cleared, child 1 is SABAO, so its dialog shows stock 5 and the price 4.5
        // with a comma decimal.
        lista.getChildAt(1).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView quantidade = dialogo.findViewById(R.id.edQuantidade);
        assertEquals("Estoque: 5 4,50", ((TextView) dialogo.findViewById(R.id.txtEstoque)).getText() + " " + ((TextView) dialogo.findViewById(R.id.txtValor)).getText());
        dialogo.findViewById(R.id.btnMenos).performClick();
        assertEquals("1", quantidade.getText().toString());
        dialogo.findViewById(R.id.btnMais).performClick();
        assertEquals("2", quantidade.getText().toString());

        // 6 is over SABAO's stock of 5, so a warning comes up and the activity stays open.
        AlertDialog aviso = confirma(dialogo, "6");
        assertEquals("Quantidade informada é maior que o estoque atual!", ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        assertFalse(produtos.isFinishing());

        // The row is tapped again to get a fresh dialog; 5 equals the stock and is accepted, so
        // the activity finishes with RESULT_OK and carries the product (code 7) and the quantity
        // as extras.
        lista.getChildAt(1).performClick();
        confirma((AlertDialog) ShadowDialog.getLatestDialog(), "5");
        assertTrue(produtos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(produtos).getResultCode());
        Intent resultado = shadowOf(produtos).getResultIntent();
        assertEquals("7", ((Produto) resultado.getSerializableExtra("produto")).getCodigo());
        assertEquals(5, resultado.getIntExtra("quantidade", 0));
    }
}
