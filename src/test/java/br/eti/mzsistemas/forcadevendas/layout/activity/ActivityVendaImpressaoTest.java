/*
 * Robolectric tests of printing a sale receipt from ActivityVenda. Each test seeds a sale in
 * Firebase under the cnpj/uid/carga path stored in the default preferences. It opens the screen
 * with that sale in the "venda" extra, clicks the print menu item and reads back the bytes written
 * to the file named by the system property a7.impressora.arquivo. The busy count in
 * a7.impressora.ocupada is set before printing and read afterwards to follow how the printer
 * status is asked again. abreVenda runs before imprime and deletes the output file, so each check
 * sees only the latest print.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.Venda;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static br.eti.mzsistemas.forcadevendas.layout.activity.ActivitySplashTest.mensagem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityVendaImpressaoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is fixed when the test instance is built, and new File(null) throws, so the property
     * must be set for the JVM before any test runs.
     */
    private final File impressora = new File(System.getProperty("a7.impressora.arquivo"));

    /**
     * The JSON uses single quotes, which parse only because abreVenda enables ALLOW_SINGLE_QUOTES;
     * the phone and address feed the Telefone and End. rows of the receipt header.
     */
    private static final String MARIA = "{'idCliente':1,'nome':'MARIA DA SILVA','telefone':'(11) 98888-0001','endereco':'RUA DAS FLORES, 100, CENTRO'}";

    /**
     * Grava a venda V1 da carga 100 para o cliente dado no banco e a abre como ListaVendaTabFragment: Venda lida do nó
     * no extra "venda". O cartão guarda as parcelas em quantidade, como o diálogo de pagamento.
     */
    private ActivityVenda abreVenda(String cliente) throws Exception {
        // The same three values make up the database path written below, so the screen and the
        // test point at the same node.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cnpj", "12345678000199")
                .putString("uid", "0410cd9e5170cecda278a2b706a3").putString("carga", "100").commit();
        ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The items are 3 × 2.50 and 2 × 7.50, and the single payment node "-P1" is a credit card
        // of 25.00 in 2 installments.
        Map<?, ?> no = mapper.readValue("{'informacoesVenda':{'uidVenda':'V1','statusVenda':0,'preVendaStatusVenda':'false-0',"
                + "'total':25.0,'pago':25.0,'clienteVenda':" + cliente + "},'itensVenda':[{'codigo':'1','descricao':'AGUA MINERAL 500ML',"
                + "'valor':2.5,'quantidade':3},{'codigo':'3','descricao':'SUCO DE UVA 1L','valor':7.5,'quantidade':2}],"
                + "'formasPagamentoVenda':{'-P1':{'descricao':'CARTAO DE CREDITO','cartaoCredito':true,'valor':25.0,'quantidade':2}}}", Map.class);
        FirebaseDatabase.getInstance().getReference("12345678000199/usuarios/0410cd9e5170cecda278a2b706a3/cargas/100/vendas/V1").setValue(no);
        // FAIL_ON_UNKNOWN_PROPERTIES is off, so map keys that Venda lacks are dropped instead of
        // failing the conversion.
        Intent intent = new Intent(app, ActivityVenda.class).putExtra("venda", mapper.convertValue(no, Venda.class));
        ActivityVenda activity = Robolectric.buildActivity(ActivityVenda.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This clears output left by an earlier print; the second test relies on the file being
        // absent.
        impressora.delete();
        return activity;
    }

    private void imprime(ActivityVenda activity) {
        shadowOf(activity).clickMenuItem(R.id.action_imprimir);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imprimeComprovanteDaVenda() throws Exception {
        ActivityVenda activity = abreVenda(MARIA);
        // Without this grant the click only asks for the permission, as the second test checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        System.setProperty("a7.impressora.ocupada", "3");
        imprime(activity);

        // The success message is already shown while the printer still reports busy.
        assertEquals("Impressão realizada com sucesso", mensagem());
        // the printer is still busy: its status is asked again later, not in a loop on this thread
        for (int i = 0; i < 200 && Integer.getInteger("a7.impressora.ocupada") == 3; i++) {
            // Integer.getInteger re-reads the property on each pass, and the loop gives up after
            // 200 × 10 ms, about two seconds of real time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(2), Integer.getInteger("a7.impressora.ocupada"));
        // One second of looper time lets the remaining delayed status checks run and bring the
        // count to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.valueOf(0), Integer.getInteger("a7.impressora.ocupada"));
        // ISO-8859-1 maps each byte to one char, so the frame characters compare one for one with
        // the expected strings.
        String saida = new String(Files.readAllBytes(impressora.toPath()), StandardCharsets.ISO_8859_1);
        String[] linhas = saida.split("\r\n");
        assertEquals("Ú" + "Ä".repeat(45) + "¿", linhas[2]);
        // Each row pads its text to 45 characters between the side characters; "CNPJ:
        // 12345678000199" is 20 characters followed by 25 spaces.
        assertArrayEquals(new String[] {
                "³CNPJ: 12345678000199                         ³",
                "³CARGA: 100                                   ³",
                "³                                             ³",
                "³MARIA DA SILVA                               ³",
                "³Telefone: (11) 98888-0001                    ³",
                "³End.: RUA DAS FLORES, 100, CENTRO            ³"}, Arrays.copyOfRange(linhas, 3, 9));
        // "Data: dd/dd/dddd dd:dd" takes 22 characters, so 23 spaces fill the row to 45, while the
        // date and time themselves may vary.
        assertTrue(linhas[11], linhas[11].matches("³Data: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d {23}³"));
        assertTrue(linhas[12].startsWith("À" + "Ä".repeat(45) + "Ù"));
        // The "/ 2" is the installment count stored as quantidade on the card payment.
        assertTrue(saida.contains("CARTAO DE CREDITO - R$ 25.00 / 2 "));
        assertTrue(saida.contains(" Prod.: AGUA MINERAL 500ML "));
        // Quantity, unit price and line total sit in fixed-width columns, so the trailing spaces
        // are part of the match.
        assertTrue(saida.contains("3        (UN) X 2.50           = 7.50           "));
        assertTrue(saida.contains("2        (UN) X 7.50           = 15.00          "));
        assertTrue(saida.contains(" Pago                            25.00 "));
        assertTrue(saida.contains(" Total                               25.00 "));
        assertTrue(saida.contains("EMPRESA EXEMPLO"));

        // CONSUMIDOR, sem telefone nem endereço: o cabeçalho sai com esses campos em branco
        imprime(abreVenda("{'idCliente':0,'nome':'CONSUMIDOR'}"));
        assertEquals("Impressão realizada com sucesso", mensagem());
        linhas = new String(Files.readAllBytes(impressora.toPath()), StandardCharsets.ISO_8859_1).split("\r\n");
        // Rows 6 to 8 hold name, phone and address, in the same places as in the first receipt.
        assertArrayEquals(new String[] {
                "³CONSUMIDOR                                   ³",
                "³Telefone:                                    ³",
                "³End.:                                        ³"}, Arrays.copyOfRange(linhas, 6, 9));
    }

    @Test
    public void semPermissaoPedeENaoImprimeESemImpressoraMostraErro() throws Exception {
        ActivityVenda activity = abreVenda(MARIA);
        imprime(activity);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A print without the permission leaves no output.
        assertFalse(impressora.exists());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        String arquivo = System.getProperty("a7.impressora.arquivo");
        // A file inside a directory that does not exist cannot be opened for writing, so this
        // print fails.
        System.setProperty("a7.impressora.arquivo", impressora.getParent() + "/nao-existe/impressora.bin");
        try {
            imprime(activity);
        } finally {
            // The path is restored in finally, so tests run later in the same JVM write to the
            // usual file even if the click throws.
            System.setProperty("a7.impressora.arquivo", arquivo);
        }
        assertEquals("Ocorreu um erro ao imprimir comprovante pedido", mensagem());
        assertFalse(impressora.exists());
    }
}
