/*
 * Robolectric tests that drive ActivityVenda through the screens it opens for a result (products,
 * clients, client registration) and through its payment, finish and delete dialogs. After each
 * flow they check what was written in Firebase under CARGA. entraNaCarga stores the cnpj, uid and
 * carga preferences that make up CARGA, so reads by le and writes by the screen meet at the same
 * nodes. abre keeps the latest ActivityController in tela. The helpers pass results back with
 * devolve and drain the main looper with idle after each click, so posted work has run before the
 * assertions.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.ClienteVenda;
import br.eti.mzsistemas.forcadevendas.model.InformacoesVenda;
import br.eti.mzsistemas.forcadevendas.model.Produto;
import br.eti.mzsistemas.forcadevendas.model.Venda;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static br.eti.mzsistemas.forcadevendas.layout.activity.ActivitySplashTest.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen size gives every test the same layout for the rows the helpers touch by adapter
 * position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp")
public class ActivityVendaTest {

    /**
     * This matches the preferences stored in entraNaCarga; every path given to le or semeiaVenda
     * is relative to it.
     */
    private static final String CARGA = "12345678000199/usuarios/0410cd9e5170cecda278a2b706a3/cargas/100/";

    /** The screen that abre opened last, so a test can let the system destroy it. */
    private ActivityController<ActivityVenda> tela;

    @Before
    public void entraNaCarga() {
        // commit writes synchronously, so the values are in place before any screen reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cnpj", "12345678000199").putString("uid", "0410cd9e5170cecda278a2b706a3")
                .putString("carga", "100").commit();
    }

    @Test
    public void vendaNovaComItensClienteDescontoEPagamento() {
        ActivityVenda activity = abre(new Venda());
        String venda = "vendas/" + activity.getVenda().getInformacoesVenda().getUidVenda() + "/";
        // A new sale is stored as soon as the screen opens, with the pre-sale status "false-0" and
        // the CONSUMIDOR client.
        assertEquals("false-0", le(venda + "informacoesVenda/preVendaStatusVenda"));
        assertEquals("CONSUMIDOR", le(venda + "informacoesVenda/clienteVenda/nome"));
        assertEquals("CONSUMIDOR", texto(activity, R.id.clienteNome));
        EditText desconto = activity.findViewById(R.id.edValorDesconto);
        // The discount stays disabled for CONSUMIDOR and becomes enabled once a real client is
        // chosen.
        assertFalse(desconto.isEnabled());

        adicionaItem(activity, 1, 3);   // REFRIGERANTE COLA 2L, 8,90, estoque 50
        // A second pick of the same product adds to its line: 3 + 2 = 5 on itensVenda/0, and the
        // stock falls 50 − 5 = 45.
        adicionaItem(activity, 1, 2);
        adicionaItem(activity, 0, 4);   // AGUA MINERAL 500ML, 2,50, estoque 100
        assertEquals("5", le(venda + "itensVenda/0/quantidade"));
        assertEquals("4", le(venda + "itensVenda/1/quantidade"));
        assertEquals("45", le("produtos/1/estoque"));
        assertEquals("96", le("produtos/0/estoque"));
        // 5 × 8.90 + 4 × 2.50 = 44.50 + 10.00 = 54.50, and le renders numbers with String.valueOf,
        // hence "54.5".
        assertEquals("54.5", le(venda + "informacoesVenda/total"));
        assertEquals("R$ 54,50", texto(activity, R.id.pedidoItemValor));
        assertEquals("2 item(s)", texto(activity, R.id.pedidoItemContador));

        RecyclerView itens = activity.findViewById(R.id.recyclerView);
        // Position 1 is the water line; deleting it returns its 4 units (96 + 4 = 100) and takes
        // 10.00 off the total.
        itens.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgDelete).performClick();
        idle();
        assertNull(le(venda + "itensVenda/1"));
        assertEquals("100", le("produtos/0/estoque"));
        assertEquals("44.5", le(venda + "informacoesVenda/total"));
        assertEquals("1 item(s)", texto(activity, R.id.pedidoItemContador));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();   // GERAL
        escolheCliente(activity, 1);
        assertEquals("1", le(venda + "informacoesVenda/clienteVenda/idCliente"));
        assertEquals("MARIA DA SILVA", texto(activity, R.id.clienteNome));
        assertTrue(desconto.isEnabled());
        // 44.50 − 4.50 = 40.00 subtotal.
        desconto.setText("4.50");
        assertEquals("R$ 40,00", texto(activity, R.id.pedidoValorSubtotal));

        // Cash proposes the remaining balance of 40.00, so confirming pays the whole sale.
        AlertDialog dialogo = formaPagamento(activity, 0);   // DINHEIRO, com o saldo
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("40.0", le(venda + "informacoesVenda/pago"));
        assertEquals(1, le(venda + "formasPagamentoVenda", Map.class).size());
        assertEquals("R$ 0,00", texto(activity, R.id.pedidoValorSaldo));
        // With nothing left to pay, the discount can no longer change.
        assertFalse(desconto.isEnabled());
    }

    @Test
    public void clienteNovoEFormasDePagamentoSeguemSuasRegras() {
        Map<String, Object> azeite = new HashMap<>();
        azeite.put("codigo", "4");
        azeite.put("descricao", "AZEITE 5L");
        azeite.put("valor", 400.0);
        azeite.put("estoque", 10);
        // Key 3 adds a fourth product; at 400.00 each, three units make a 1,200.00 sale.
        FirebaseDatabase.getInstance().getReference(CARGA + "produtos/3").setValue(azeite);
        ActivityVenda activity = abre(new Venda());
        String venda = "vendas/" + activity.getVenda().getInformacoesVenda().getUidVenda() + "/";
        adicionaItem(activity, 1, 3);   // AZEITE 5L, R$ 1.200,00

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        activity.findViewById(R.id.pedidoAddCliente).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits, where the request code stays even when the support
        // library adds a fragment index above it.
        assertEquals(7425, pedido.requestCode & 0xffff);
        ActivityCadastroCliente cadastro = Robolectric.buildActivity(ActivityCadastroCliente.class, pedido.intent).setup().get();
        int[] campos = {R.id.edClienteNome, R.id.edClienteEndereco, R.id.edClienteTelefone};
        String[] faltas = {"nome", "endereço", "telefone"};
        // Each save names the first empty field in the order nome, endereço, telefone, and filling
        // that field moves the message on to the next one.
        for (int i = 0; i < 3; i++) {
            shadowOf(cadastro).clickMenuItem(R.id.action_salvar);
            assertEquals("É preciso informar o " + faltas[i] + " do cliente!", mensagem());
            ((EditText) cadastro.findViewById(campos[i])).setText("JOAO");
        }
        // All three fields now hold "JOAO", so this save succeeds and its result goes back to the
        // sale.
        shadowOf(cadastro).clickMenuItem(R.id.action_salvar);
        devolve(activity, pedido, cadastro);
        // A registered client is stored as nomeNovo on the sale's client.
        assertEquals("JOAO", le(venda + "informacoesVenda/clienteVenda/nomeNovo"));
        assertEquals("JOAO", texto(activity, R.id.clienteNome));

        // saldo de R$ 1.200,00: o valor proposto volta a ser lido ao salvar
        AlertDialog dialogo = formaPagamento(activity, 0);
        // The proposed value is the balance, 1200.00, written with two decimals.
        assertEquals("1200.00", ((EditText) dialogo.findViewById(R.id.edFormaPagamentoValor)).getText().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1200.0", le(venda + "informacoesVenda/pago"));
        ListView formas = activity.findViewById(R.id.listViewFormaPagamento);
        // Deleting the only payment asks for confirmation; after it the whole formasPagamentoVenda
        // node is gone and pago is back to 0.
        formas.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(le(venda + "formasPagamentoVenda"));
        assertEquals("0.0", le(venda + "informacoesVenda/pago"));

        dialogo = formaPagamento(activity, 1);   // crédito: valor, parcelas e NSU
        ((EditText) dialogo.findViewById(R.id.edValorCartao)).setText("100");
        // Credit needs value, installments and NSU; these first two clicks, each with a field
        // still empty, store nothing.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) dialogo.findViewById(R.id.edParcelaCartao)).setText("2");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(le(venda + "formasPagamentoVenda"));
        ((EditText) dialogo.findViewById(R.id.edNCU)).setText("123");
        // With the NSU filled in, the payment is stored: 0 + 100 = 100.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("100.0", le(venda + "informacoesVenda/pago"));

        dialogo = formaPagamento(activity, 2);   // débito: uma parcela
        assertEquals("1", ((EditText) dialogo.findViewById(R.id.edParcelaCartao)).getText().toString());
        assertFalse(dialogo.findViewById(R.id.edParcelaCartao).isEnabled());
        ((EditText) dialogo.findViewById(R.id.edValorCartao)).setText("100");
        ((EditText) dialogo.findViewById(R.id.edNCU)).setText("9");
        // 100 + 100 = 200.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("200.0", le(venda + "informacoesVenda/pago"));

        dialogo = formaPagamento(activity, 3);   // vale de R$ 10,00 vezes a quantidade
        // Two clicks raise the quantity from 1 to 3, so the voucher adds 3 × 10.00 = 30.00 and
        // pago reaches 230.
        dialogo.findViewById(R.id.btnMais).performClick();
        dialogo.findViewById(R.id.btnMais).performClick();
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("230.0", le(venda + "informacoesVenda/pago"));

        dialogo = formaPagamento(activity, 0);
        ((EditText) dialogo.findViewById(R.id.edFormaPagamentoValor)).setText("2000");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The remaining amount is 1200 − 230 = 970, so 2,000.00 is refused and pago stays at 230.
        assertEquals("O valor informado: R$ 2.000,00 é maior que o valor restante a pagar: R$ 970,00!", mensagem());
        assertEquals("230.0", le(venda + "informacoesVenda/pago"));
    }

    @Test
    public void vendaReabertaMudaPagamentosItensEClienteDepoisQueATelaAnteriorSai() {
        ActivityVenda activity = abre(new Venda());
        String uid = activity.getVenda().getInformacoesVenda().getUidVenda();
        adicionaItem(activity, 1, 2);   // REFRIGERANTE COLA 2L, R$ 17,80
        formaPagamento(activity, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // a seta de voltar: "Sim!" fecha a venda e o sistema destrói a tela
        for (View botao : ((Toolbar) activity.findViewById(R.id.toolbar)).getTouchables()) {
            // The only ImageButton among the toolbar's touchables is taken as the back arrow, and
            // clicking it asks for confirmation.
            if (botao instanceof ImageButton) botao.performClick();
        }
        assertEquals("Tem certeza que deseja sair da venda?", mensagem());
        sim();
        assertTrue(activity.isFinishing());
        // This runs the rest of the lifecycle, as the system would after finish, before the same
        // sale is opened again.
        tela.pause().stop().destroy();

        // The sale is read back from Firebase, so the reopened screen starts from what the first
        // one stored.
        activity = abreDaLista("vendas/" + uid);
        ListView formas = activity.findViewById(R.id.listViewFormaPagamento);
        // Removing the cash payment leaves the full 17.80 as balance.
        formas.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        sim();
        assertEquals(0, formas.getAdapter().getCount());
        assertEquals("R$ 0,00", texto(activity, R.id.pedidoValorPago));
        assertEquals("R$ 17,80", texto(activity, R.id.pedidoValorSaldo));
        formaPagamento(activity, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, formas.getAdapter().getCount());
        assertEquals("R$ 17,80", texto(activity, R.id.pedidoValorPago));
        assertEquals("R$ 0,00", texto(activity, R.id.pedidoValorSaldo));

        // outra venda leva 10 unidades com a lista de produtos aberta: o estoque segue do gravado
        adicionaItem(activity, 0, 1, () -> FirebaseDatabase.getInstance().getReference(CARGA + "produtos/0/estoque").setValue(90));
        assertEquals("89", le("produtos/0/estoque"));   // AGUA MINERAL 500ML, R$ 2,50
        // 17.80 + 2.50 = 20.30.
        assertEquals("R$ 20,30", texto(activity, R.id.pedidoItemValor));
        escolheCliente(activity, 1);
        assertEquals("MARIA DA SILVA", texto(activity, R.id.clienteNome));
    }

    @Test
    public void finalizaUmaVendaEExcluiOutraDevolvendoOEstoque() {
        // produtos sob as chaves 1, 2 e 3: a posição na lista não é a chave
        FirebaseDatabase.getInstance().getReference(CARGA + "produtos").setValue(chaves(le("produtos", List.class), 1));
        // Both sales hold one line of 2 × 8.90 = 17.80, fully paid, for client 1.
        semeiaVenda("V1", 17.8, 17.8, 1);
        semeiaVenda("V2", 17.8, 17.8, 1);

        ActivityVenda activity = abreDaLista("vendas/V1");
        shadowOf(activity).clickMenuItem(R.id.action_finalizar);
        assertTrue(mensagem().startsWith("Tem certeza que deseja finalizar"));
        sim();
        // Finishing changes the status from "false-0" to "false-1".
        assertEquals("false-1", le("vendas/V1/informacoesVenda/preVendaStatusVenda"));
        assertTrue(activity.isFinishing());

        activity = abreDaLista("vendas/V2");
        shadowOf(activity).clickMenuItem(R.id.action_excluir);
        assertEquals("Tem certeza que deseja excluir esta venda?", mensagem());
        sim();
        assertNull(le("vendas/V2"));
        // The 2 units go back to the product under key 2 (50 + 2 = 52), while key 1 stays at 100,
        // so the product is not found by its list position.
        assertEquals("52", le("produtos/2/estoque"));
        assertEquals("100", le("produtos/1/estoque"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finalizarEExcluirRecusamComSeusAvisos() {
        // Each seeded sale breaks one rule: V1 has a zero total, V2 is unpaid, V3 has no client
        // and V4 has CONSUMIDOR.
        semeiaVenda("V1", 0.0, 0.0, 1);
        semeiaVenda("V2", 17.8, 0.0, 1);
        semeiaVenda("V3", 17.8, 17.8, null);
        semeiaVenda("V4", 17.8, 17.8, 0);
        String[] avisos = {"É preciso adicionar ao menos um item para finalizar a venda!",
                "O Total do pedido não pode ser menor ou igual a R$ 0,00!",
                "Ainda restam R$ 17,80 a pagar do valor total de R$ 17,80!",
                "É preciso informar um cliente na venda!",
                "Não é possível finalizar uma venda para CONSUMIDOR troque o cliente ou preencha as informações de cliente novo!"};
        for (int i = 0; i < avisos.length; i++) {
            // Case 0 is a new sale with no items, so indexes 1 to 4 line up with V1 to V4 and
            // their warnings.
            ActivityVenda activity = i == 0 ? abre(new Venda()) : abreDaLista("vendas/V" + i);
            shadowOf(activity).clickMenuItem(R.id.action_finalizar);
            assertEquals(avisos[i], mensagem());
            // This dismisses the warning, and the screen must still be open afterwards.
            sim();
            assertFalse(activity.isFinishing());
        }
        // abreDaLista takes "PV001" as the uid and reads the sale from preVendas rather than from
        // vendas.
        ActivityVenda preVenda = abreDaLista("preVendas/PV001");
        shadowOf(preVenda).clickMenuItem(R.id.action_excluir);
        assertEquals("Não é possível excluir uma pre-venda!", mensagem());
        sim();
        // The pre-sale item keeps its quantity of 10.
        assertEquals("10", le("preVendas/PV001/itensVenda/0/quantidade"));
        assertFalse(preVenda.isFinishing());
    }

    private ActivityVenda abre(Venda venda) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVenda.class);
        intent.putExtra("venda", venda);
        // setup runs create, start and resume, and the controller stays in tela so a test can
        // destroy the screen later.
        tela = Robolectric.buildActivity(ActivityVenda.class, intent).setup();
        idle();
        return tela.get();
    }

    /** A linha do cliente abre ActivityCliente; o cliente tocado volta como resultado. */
    private static void escolheCliente(ActivityVenda activity, int linha) {
        activity.findViewById(R.id.llSelecionaCliente).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 123 is the client choice, masked as for the other requests.
        assertEquals(123, pedido.requestCode & 0xffff);
        // The client list is built from the intent the sale screen sent, extras included.
        ActivityCliente clientes = Robolectric.buildActivity(ActivityCliente.class, pedido.intent).setup().get();
        idle();
        ((RecyclerView) clientes.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(linha).itemView.performClick();
        devolve(activity, pedido, clientes);
    }

    /** Abre a venda gravada como o toque na lista a abre. */
    private ActivityVenda abreDaLista(String caminho) {
        Venda venda = le(caminho, Venda.class);
        // This takes what follows the first '/': "vendas/V1" gives "V1", and "preVendas/PV001"
        // gives "PV001".
        venda.getInformacoesVenda().setUidVenda(caminho.substring(caminho.indexOf('/') + 1));
        return abre(venda);
    }

    private static void semeiaVenda(String uid, double total, double pago, Integer idCliente) {
        InformacoesVenda informacoes = new InformacoesVenda();
        informacoes.setUidVenda(uid);
        informacoes.setDataVenda(1L);
        informacoes.setStatusVenda(false, 0);
        informacoes.setTotal(total);
        informacoes.setPago(pago);
        // A null idCliente leaves the sale without a client; 0 gives CONSUMIDOR, and any other id
        // gives MARIA DA SILVA.
        if (idCliente != null) {
            informacoes.setClienteVenda(new ClienteVenda());
            informacoes.getClienteVenda().setIdCliente(idCliente);
            informacoes.getClienteVenda().setNome(idCliente == 0 ? "CONSUMIDOR" : "MARIA DA SILVA");
        }
        Produto item = new Produto();
        item.setCodigo("2");
        item.setDescricao("REFRIGERANTE COLA 2L");
        item.setValor(8.9);
        // One line of 2 × 8.90 = 17.80, the total callers pass for a fully paid sale.
        item.setQuantidade(2);
        // informacoesVenda and itensVenda/0 are written separately, so each setValue replaces only
        // its own child.
        FirebaseDatabase.getInstance().getReference(CARGA + "vendas/" + uid + "/informacoesVenda").setValue(informacoes);
        FirebaseDatabase.getInstance().getReference(CARGA + "vendas/" + uid + "/itensVenda/0").setValue(item);
    }

    private static Map<String, Object> chaves(List<?> lista, int primeira) {
        Map<String, Object> mapa = new HashMap<>();
        for (int i = 0; i < lista.size(); i++) {
            // With primeira 1 and three entries, the keys are "1", "2" and "3".
            mapa.put(String.valueOf(primeira + i), lista.get(i));
        }
        return mapa;
    }

    private AlertDialog formaPagamento(ActivityVenda activity, int posicao) {
        activity.findViewById(R.id.pedidoAddFormaPagamento).performClick();
        // The add click opens the payment dialog, which is then the latest one shown.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialogo.findViewById(R.id.spFormaPagamento)).setSelection(posicao);
        // This lets the spinner's selection run, so the fields for that payment type are in place
        // before the caller fills them.
        idle();
        return dialogo;
    }

    private static void devolve(Activity activity, ShadowActivity.IntentForResult pedido, Activity resposta) {
        // This passes back the result code and intent the answering activity set, as its finish
        // would.
        shadowOf(activity).receiveResult(pedido.intent, shadowOf(resposta).getResultCode(), shadowOf(resposta).getResultIntent());
        idle();
    }

    private static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void adicionaItem(ActivityVenda activity, int linha, int quantidade) {
        // A no-op hook, so nothing happens between picking the item and returning the result.
        adicionaItem(activity, linha, quantidade, () -> { });
    }

    /**
     * O FAB da aba ITENS abre a lista de produtos de verdade; a linha escolhida volta como resultado,
     * depois de enquantoEscolhe.
     */
    private void adicionaItem(ActivityVenda activity, int linha, int quantidade, Runnable enquantoEscolhe) {
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        // The FAB must start the products list under request code 456.
        assertEquals(ActivityProdutos.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals(456, pedido.requestCode & 0xffff);
        ActivityProdutos produtos = Robolectric.buildActivity(ActivityProdutos.class, pedido.intent).setup().get();
        idle();
        ((RecyclerView) produtos.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(linha).itemView.performClick();
        // Tapping a row opens a quantity dialog, which becomes the latest one shown.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edQuantidade)).setText(String.valueOf(quantidade));
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The hook runs after the quantity is confirmed but before the result reaches the sale
        // screen.
        enquantoEscolhe.run();
        devolve(activity, pedido, produtos);
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String le(String caminho) {
        Object valor = le(caminho, Object.class);
        // An absent node gives null, and numbers become text, so 5 reads "5" and 54.5 reads
        // "54.5".
        return valor == null ? null : String.valueOf(valor);
    }

    private static <T> T le(String caminho, Class<T> tipo) {
        return ActivitySplashTest.le(CARGA + caminho).getValue(tipo);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
