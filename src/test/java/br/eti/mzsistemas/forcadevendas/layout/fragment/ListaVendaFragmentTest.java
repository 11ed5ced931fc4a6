/*
 * Checks the sales lists of the main menu against sales written to the in-memory database.
 * Pre-sales are split into tabs by status, each open row shows the client, the total and a
 * countdown to its deadline, a tap opens the sale, the add button starts a new one, and switching
 * to sales stops the pre-sale list. A second test opens the menu with a pre-sale code and checks
 * that this pre-sale opens once, even after it changes. Both tests write their data before
 * MenuLogado.abre, so the lists are filled on the first looper drain.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityMenuPrincipal;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityVenda;
import br.eti.mzsistemas.forcadevendas.model.Venda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.iwgang.countdownview.CountdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListaVendaFragmentTest {

    /**
     * Taken once per test, so the deadlines written by gravaVendas and the countdown bounds are
     * measured from the same instant.
     */
    private final long agora = System.currentTimeMillis();

    /**
     * Writes three pre-sales: PA, open, with a deadline an hour ahead and a client; PB, open, with
     * a deadline already passed; and PC, with status 1 and no deadline. It also writes one sale,
     * V1, with status 0.
     */
    private void gravaVendas() throws Exception {
        String cliente = "'clienteVenda':{'nome':'JOAO','telefone':'(11) 5555-0001','endereco':'RUA A, 1'}";
        MenuLogado.grava("preVendas", "{'PA':{'informacoesVenda':{'preVenda':true,'statusVenda':0,'preVendaStatusVenda':'true-0','total':1500,"
                + "'prazoPreVenda':" + (agora + 3600000) + "," + cliente + "}},"
                + "'PB':{'informacoesVenda':{'preVenda':true,'statusVenda':0,'preVendaStatusVenda':'true-0','total':2,'prazoPreVenda':" + (agora - 1000) + "}},"
                + "'PC':{'informacoesVenda':{'preVenda':true,'statusVenda':1,'preVendaStatusVenda':'true-1','total':3}}}");
        MenuLogado.grava("vendas", "{'V1':{'informacoesVenda':{'statusVenda':0,'preVendaStatusVenda':'false-0','total':4,'uidVenda':'V1'}}}");
    }

    /**
     * Each page of the view pager is a RecyclerView, taken as a laid-out child: posicao 0 is the
     * first tab and 1 the second.
     */
    private static RecyclerView aba(Activity menu, int posicao) {
        return (RecyclerView) ((ViewPager) menu.findViewById(R.id.viewpager)).getChildAt(posicao);
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    /**
     * Returns the milliseconds left on a row's countdown, or -1 when the countdown is not visible,
     * so a hidden timer is told apart from one at zero.
     */
    private static long contagem(View linha) {
        CountdownView countdown = linha.findViewById(R.id.countDownView);
        return countdown.getVisibility() == View.VISIBLE ? countdown.getRemainTime() : -1;
    }

    @Test
    public void abasPorTipoEStatusContagemToqueEBotaoNovo() throws Exception {
        gravaVendas();
        ActivityMenuPrincipal menu = MenuLogado.abre(null, R.id.nav_pre_venda);

        RecyclerView abertos = aba(menu, 0);
        // The first tab holds PA and PB, the status-0 pre-sales, and the second holds PC; the sale
        // V1 is in neither.
        assertEquals(2, abertos.getAdapter().getItemCount());
        assertEquals(1, aba(menu, 1).getAdapter().getItemCount());
        View pa = abertos.getChildAt(0);
        // The total 1500 is shown as "R$ 1.500,00", with dot thousands and comma decimals.
        assertEquals("JOAO (11) 5555-0001 RUA A, 1 R$ 1.500,00", texto(pa, R.id.txtNome) + " " + texto(pa, R.id.txtTelefone)
                + " " + texto(pa, R.id.txtEndereco) + " " + texto(pa, R.id.txtTotal));
        // the time left until the deadline, not the deadline's epoch time
        assertTrue(contagem(pa) > 3000000 && contagem(pa) <= 3600000);
        // PB's deadline passed a second ago, so its countdown shows 0 and not a negative time.
        assertEquals(0, contagem(abertos.getChildAt(1)));
        // PC has no deadline, and its countdown is hidden.
        assertEquals(-1, contagem(aba(menu, 1).getChildAt(0)));

        pa.performClick();
        Intent venda = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityVenda.class.getName(), venda.getComponent().getClassName());
        assertEquals("PA", ((Venda) venda.getSerializableExtra("venda")).getInformacoesVenda().getUidVenda());
        // A tap on PC, in the second tab, starts nothing.
        aba(menu, 1).getChildAt(0).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.findViewById(R.id.floatingActionButton).performClick();
        Intent nova = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityVenda.class.getName(), nova.getComponent().getClassName());
        // The new sale carries no uid.
        assertNull(((Venda) nova.getSerializableExtra("venda")).getInformacoesVenda().getUidVenda());

        // the deadline passes: the reused row shows zero, not the time it showed before
        MenuLogado.grava("preVendas/PA/informacoesVenda/prazoPreVenda", String.valueOf(agora - 1));
        MenuLogado.idle();
        assertEquals(0, contagem(aba(menu, 0).getChildAt(0)));

        // The old adapter is kept so the next assertions can see that leaving the screen empties
        // it.
        RecyclerView.Adapter<?> preVendas = aba(menu, 0).getAdapter();
        MenuLogado.navega(menu, R.id.nav_venda);
        // the pre-sale list left the screen and stopped listening
        assertEquals(0, preVendas.getItemCount());
        // The sales view uses the same two tabs: V1, with its total 4 shown as R$ 4,00, is in the
        // first and nothing is in the second.
        assertEquals(1, aba(menu, 0).getAdapter().getItemCount());
        assertEquals("R$ 4,00", texto(aba(menu, 0).getChildAt(0), R.id.txtTotal));
        assertEquals(0, aba(menu, 1).getAdapter().getItemCount());
    }

    @Test
    public void codigoPreVendaAbreEssaPreVendaUmaVez() throws Exception {
        gravaVendas();
        // codigoPreVenda names a pre-sale to open as the menu starts; item 0 means no menu item is
        // chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMenuPrincipal.class).putExtra("codigoPreVenda", "PA");
        ActivityMenuPrincipal menu = MenuLogado.abre(intent, 0);

        Intent venda = shadowOf(menu).getNextStartedActivity();
        assertEquals("PA", ((Venda) venda.getSerializableExtra("venda")).getInformacoesVenda().getUidVenda());
        // PA changes after it has opened, yet no second activity starts.
        MenuLogado.grava("preVendas/PA/informacoesVenda/total", "1600");
        MenuLogado.idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
