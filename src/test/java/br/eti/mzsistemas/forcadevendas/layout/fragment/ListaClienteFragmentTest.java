/*
 * Robolectric tests of the client list shown from the logged-in menu and of the client picker.
 * gravaClientes stores three clients through MenuLogado. Each test then opens a screen and checks
 * the RecyclerView rows, the search dialog, or the detail screen a row opens. abreBusca and busca
 * go through the toolbar's search action and take the latest dialog shown.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityCliente;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityClienteDetalhes;
import br.eti.mzsistemas.forcadevendas.model.Cliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListaClienteFragmentTest {

    private static void gravaClientes() throws Exception {
        // ZELIA is a person with a CPF and no phone, ANA is a company with razão social, CNPJ,
        // phone and notes, and BRUNO has only a name and a number, so detail fields are tried both
        // filled and empty.
        MenuLogado.grava("clientes", "{'1':{'idCliente':1,'nome':'ZELIA SOUZA','cpfCnpj':'111.222.333-44','endereco':'RUA B','numero':'25'},"
                + "'2':{'idCliente':2,'nome':'ANA MERCEARIA','pessoaJuridica':true,'razaoSocial':'ANA MERCEARIA LTDA','cpfCnpj':'12.345.678/0001-90',"
                + "'telefone':'(11) 4444-0002','endereco':'AV C','numero':'250','observacoes':'FECHA AS 18H'},"
                + "'3':{'idCliente':3,'nome':'BRUNO','numero':'7'}}");
    }

    private static String nomes(Activity activity) {
        RecyclerView lista = activity.findViewById(R.id.recycler);
        StringBuilder nomes = new StringBuilder();
        // Only the rows attached to the RecyclerView are read, so the result lists what is laid
        // out.
        for (int i = 0; i < lista.getChildCount(); i++) {
            nomes.append(((TextView) lista.getChildAt(i).findViewById(R.id.txtNome)).getText()).append(';');
        }
        return nomes.toString();
    }

    private static AlertDialog abreBusca(Activity menu) {
        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MenuLogado.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void busca(Activity menu, int campo, String valor) {
        AlertDialog dialogo = abreBusca(menu);
        ((Spinner) dialogo.findViewById(R.id.spBuscaCliente)).setSelection(campo);
        // This lets the chosen field switch the visible input before the value is typed.
        MenuLogado.idle();
        ((TextView) dialogo.findViewById(campo == 2 ? R.id.edBuscaClienteNumero : R.id.edBuscaClienteTextPlain)).setText(valor);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuLogado.idle();
    }

    private static Activity detalhesDaLinha(Activity menu, int linha) {
        ((RecyclerView) menu.findViewById(R.id.recycler)).getChildAt(linha).performClick();
        // A row tap starts the detail screen directly, not for a result.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityClienteDetalhes.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityClienteDetalhes.class, intent).setup().get();
    }

    private static String texto(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Hidden fields read as "-", so the detail string shows which fields the screen left out.
        return view.isShown() ? ((TextView) view).getText().toString() : "-";
    }

    /** Código, nome, razão social, CNPJ, CPF, celular, endereço e observação, como a tela de detalhes os mostra. */
    private static String detalhes(Activity activity) {
        StringBuilder campos = new StringBuilder();
        for (int id : new int[] {R.id.clienteCodigo, R.id.clienteNome, R.id.clienteRazao, R.id.clienteCNPJ, R.id.clienteCPF,
                R.id.clienteCelular, R.id.clienteEndereco, R.id.clienteObs}) {
            // Values are joined by single spaces, with none before the first.
            campos.append(campos.length() == 0 ? "" : " ").append(texto(activity, id));
        }
        return campos.toString();
    }

    @Test
    public void listaPorNomeBuscaPorPrefixoLembraOCampoEMostraDetalhes() throws Exception {
        gravaClientes();
        Activity menu = MenuLogado.abre(null, R.id.nav_cliente);
        // The rows come in name order, not in key order.
        assertEquals("ANA MERCEARIA;BRUNO;ZELIA SOUZA;", nomes(menu));

        Activity empresa = detalhesDaLinha(menu, 0);
        // For a company the CPF is hidden, so it reads "-".
        assertEquals("2 ANA MERCEARIA ANA MERCEARIA LTDA 12.345.678/0001-90 - (11) 4444-0002 AV C FECHA AS 18H", detalhes(empresa));

        // The lowercase "zel" still finds ZELIA SOUZA.
        busca(menu, 0, "zel");
        assertEquals("ZELIA SOUZA;", nomes(menu));
        Activity pessoa = detalhesDaLinha(menu, 0);
        // For a person the razão social and CNPJ are hidden, while the empty phone and notes show
        // "Não informado".
        assertEquals("1 ZELIA SOUZA - - 111.222.333-44 Não informado RUA B Não informado", detalhes(pessoa));

        busca(menu, 2, "25");
        // "25" matches the numbers 25 and 250 but not 7, so numbers match by prefix.
        assertEquals("ZELIA SOUZA;ANA MERCEARIA;", nomes(menu));
        AlertDialog dialogo = abreBusca(menu);
        // The dialog reopens on the field searched last, with the numeric input shown and the text
        // input hidden.
        assertEquals(2, ((Spinner) dialogo.findViewById(R.id.spBuscaCliente)).getSelectedItemPosition());
        assertTrue(dialogo.findViewById(R.id.edBuscaClienteNumero).isShown());
        assertTrue(!dialogo.findViewById(R.id.edBuscaClienteTextPlain).isShown());
    }

    @Test
    public void naEscolhaDoClienteOToqueDevolveOCliente() throws Exception {
        gravaClientes();
        MenuLogado.entra();
        Activity escolha = Robolectric.buildActivity(ActivityCliente.class).setup().get();
        MenuLogado.idle();

        ((RecyclerView) escolha.findViewById(R.id.recycler)).getChildAt(1).performClick();

        // In the picker a tap ends the screen and returns the tapped client; row 1 is BRUNO,
        // second in name order.
        assertTrue(escolha.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(escolha).getResultCode());
        assertEquals("BRUNO", ((Cliente) shadowOf(escolha).getResultIntent().getSerializableExtra("cliente")).getNome());
    }
}
