/*
 * Checks the main menu of a user already inside load 100. cargaIniciada stores that state before
 * each test; abre builds the activity and idles so its database work is done; escolhe fires a
 * drawer item as a tap would. The tests cover the drawer header, the fragment and title each item
 * shows, the FCM token refresh, the two ways out of a load with their status values, and the
 * prompt when the stored load no longer exists.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ListaClienteFragment;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ListaVendaFragment;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ResumoFragment;
import br.eti.mzsistemas.forcadevendas.model.UsuarioToken;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static br.eti.mzsistemas.forcadevendas.layout.activity.ActivitySplashTest.UID;
import static br.eti.mzsistemas.forcadevendas.layout.activity.ActivitySplashTest.le;
import static br.eti.mzsistemas.forcadevendas.layout.activity.ActivitySplashTest.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMenuPrincipalTest {

    private SharedPreferences prefs;

    @Before
    public void cargaIniciada() {
        // Marks this phone number as signed in; the header's TEL. line must show the same number.
        IdpResponse.signIn("+5511999990000");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // fcm_token starts with an old value so the test can see the menu replace it with the
        // current token.
        prefs.edit().putString("cnpj", "12345678000199").putString("uid", UID).putString("carga", "100")
                .putString("phone_number", "+5511999990000").putString("id_usuario_token", "VEND01")
                .putString("fcm_token", "token-antigo").putBoolean("logado", true).commit();
    }

    private ActivityMenuPrincipal abre() {
        ActivityMenuPrincipal activity = Robolectric.buildActivity(ActivityMenuPrincipal.class).setup().get();
        // Idle runs the work queued during setup, so the header, the first fragment and the token
        // write are done before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment fragmento(ActivityMenuPrincipal activity) {
        // The fragment currently in frameLayout, the slot every drawer item fills.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static void escolhe(ActivityMenuPrincipal activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idle lets the fragment transaction started by the item commit before the caller inspects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialogo() {
        // The cast relies on the latest dialog being a support AlertDialog; each caller first
        // checks it through mensagem.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuMostraCabecalhoResumoItensDaGavetaEAtualizaOToken() {
        ActivityMenuPrincipal activity = abre();

        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("CNPJ: 12345678000199", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("TEL.: +5511999990000", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtTelefone)).getText().toString());
        assertEquals("CARGA: 100", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtSubTitle)).getText().toString());
        // Resumo is the first screen shown when the menu opens.
        assertTrue(fragmento(activity) instanceof ResumoFragment);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The current token must replace the old stored one in preferences and under
        // usuariosToken/VEND01, the key taken from id_usuario_token, pointing back to the UID.
        assertEquals(token, prefs.getString("fcm_token", null));
        UsuarioToken usuarioToken = le("12345678000199/usuariosToken/VEND01").getValue(UsuarioToken.class);
        assertEquals(token, usuarioToken.getTokenFCM());
        assertEquals(UID, usuarioToken.getIdChaveToken());

        escolhe(activity, R.id.nav_venda);
        assertEquals("Vendas", activity.getSupportActionBar().getTitle());
        // Vendas and Pre-Vendas use the same fragment type; only the preVenda argument tells them
        // apart.
        assertFalse(fragmento(activity).getArguments().getBoolean("preVenda"));
        escolhe(activity, R.id.nav_pre_venda);
        assertEquals("Pre-Vendas", activity.getSupportActionBar().getTitle());
        assertTrue(fragmento(activity) instanceof ListaVendaFragment);
        assertTrue(fragmento(activity).getArguments().getBoolean("preVenda"));
        escolhe(activity, R.id.nav_cliente);
        assertEquals("Consulta de Clientes", activity.getSupportActionBar().getTitle());
        assertTrue(fragmento(activity) instanceof ListaClienteFragment);
        escolhe(activity, R.id.nav_resumo);
        assertEquals("Resumo", activity.getSupportActionBar().getTitle());
        assertTrue(fragmento(activity) instanceof ResumoFragment);
    }

    @Test
    public void sairDaCargaEFinalizarCargaPerguntamEVoltamAoLoginDaCarga() {
        ActivityMenuPrincipal activity = abre();
        escolhe(activity, R.id.nav_sair_carga);
        assertEquals("Deseja mesmo sair da carga?", mensagem());
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving stores an empty string for carga rather than removing the key.
        assertEquals("", prefs.getString("carga", null));
        assertEquals(ActivityLoginCarga.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Leaving the load resets its status to 0 in the database.
        assertEquals(0, (int) le("12345678000199/usuarios/" + UID + "/cargas/100/informacao/status").getValue(Integer.class));

        // Restores the load number so a new menu can open on the same load.
        prefs.edit().putString("carga", "100").commit();
        activity = abre();
        escolhe(activity, R.id.nav_finalizar_carga);
        assertTrue(mensagem().startsWith("Deseja mesmo finalizar a carga?"));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing sets status 2, where starting a load in the login test sets 1.
        assertEquals(2, (int) le("12345678000199/usuarios/" + UID + "/cargas/100/informacao/status").getValue(Integer.class));
        assertEquals("", prefs.getString("carga", null));
        assertEquals(ActivityLoginCarga.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cargaQueNaoExisteMaisPerguntaSeSaiDaCarga() {
        // 999 has no node in the database, so the menu asks whether to leave as soon as it opens.
        prefs.edit().putString("carga", "999").commit();
        ActivityMenuPrincipal activity = abre();
        assertEquals("Carga não encontrada, deseja sair da carga?", mensagem());
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("carga", null));
        assertEquals(ActivityLoginCarga.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
