/*
 * Checks the main menu's summary: the sale and pre-sale totals and their sum, the units sold, the
 * load's stock, and that the products card opens the product list.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityProdutos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResumoFragmentTest {

    @Test
    public void somaVendasPreVendasUnidadesEEstoqueDaCargaEAbreOsProdutos() throws Exception {
        // Sales total 1000.5 + 234 = 1234.5, shown as R$ 1.234,50. Units sold are 3 + 2 from sale
        // a plus 4 from pre-sale P1, which makes 9; sale b has no items and adds nothing.
        MenuLogado.grava("vendas", "{'a':{'informacoesVenda':{'total':1000.5},'itensVenda':[{'quantidade':3},{'quantidade':2}]},"
                + "'b':{'informacoesVenda':{'total':234}}}");
        // The overall total is 1234.5 + 45.25 = 1279.75.
        MenuLogado.grava("preVendas", "{'P1':{'informacoesVenda':{'preVenda':true,'total':45.25},'itensVenda':[{'quantidade':4}]}}");
        // um produto sem estoque não soma
        MenuLogado.grava("produtos", "[{'codigo':'1','estoque':7},{'codigo':'2','estoque':13},{'codigo':'3'}]");

        // The data is written before the menu opens, and item 0 keeps the starting screen, where
        // the summary is.
        Activity menu = MenuLogado.abre(null, 0);

        assertEquals("R$ 1.234,50", ((TextView) menu.findViewById(R.id.totalVendas)).getText().toString());
        assertEquals("R$ 45,25", ((TextView) menu.findViewById(R.id.totalPreVendas)).getText().toString());
        assertEquals("R$ 1.279,75", ((TextView) menu.findViewById(R.id.totalGeral)).getText().toString());
        assertEquals("9", ((TextView) menu.findViewById(R.id.totalProdutoVendido)).getText().toString());
        assertEquals("20", ((TextView) menu.findViewById(R.id.totalProdutoEstoque)).getText().toString());

        menu.findViewById(R.id.cardViewProdutos).performClick();
        assertEquals(ActivityProdutos.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
