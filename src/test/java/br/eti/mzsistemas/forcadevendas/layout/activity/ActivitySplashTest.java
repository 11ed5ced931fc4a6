/*
 * Checks the splash screen's sign-in and company login, and holds helpers the other screen tests
 * import. le reads a database path once and idles so the snapshot arrives on the main thread;
 * mensagem returns the latest support AlertDialog's text. The first test walks through empty,
 * wrong and right passwords, a user ID the database refuses, and the final login with what it
 * writes; the second covers a cancelled sign-in and an already logged-in start.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.Usuario;
import br.eti.mzsistemas.forcadevendas.model.UsuarioToken;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    /**
     * User key that the other screen tests use in the paths they store and read.
     */
    static final String UID = "0410cd9e5170cecda278a2b706a3";

    /** Lê um caminho do banco como o app lê: uma vez, com o evento entregue na thread principal. */
    static DataSnapshot le(String caminho) {
        // One-element array, so the anonymous listener can hand the snapshot out of its callback.
        final DataSnapshot[] lido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(caminho).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                lido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Without this idle the callback has not run and the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return lido[0];
    }

    /** A mensagem do último AlertDialog (da support library) mostrado, ou null se o último não foi um. */
    static String mensagem() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the text view the dialog shows its message in.
        return dialog instanceof AlertDialog ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void loginMostraAsEmpresasConfereASenhaEGravaOUsuario() {
        // Adds a second company so the spinner offers two; the sample company remains at position
        // 0.
        FirebaseDatabase.getInstance().getReference("empresas/99887766000155")
                .setValue(Map.of("nome", "OUTRA EMPRESA LTDA", "hash", "81dc9bdb52d04dc20036dbd8313ed055"));
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthUI.ACTION_SIGN_IN, login.getAction());
        // Before sign-in the company form is hidden and the sign-in screen has been started.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());

        // Answers the sign-in intent with success for this phone number; the company form then
        // becomes visible.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, IdpResponse.signIn("+5511999990000"));
        shadowOf(Looper.getMainLooper()).idle();

        Spinner spEmpresa = activity.findViewById(R.id.spEmpresa);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(2, spEmpresa.getCount());
        assertEquals("EMPRESA EXEMPLO LTDA", spEmpresa.getItemAtPosition(0));

        EditText edSenha = activity.findViewById(R.id.edSenha);
        EditText edIDUsuarioBase = activity.findViewById(R.id.edIDUsuarioBase);
        View btnLogin = activity.findViewById(R.id.btnLogin);

        // sem senha nada acontece
        edIDUsuarioBase.setText("vend01");
        btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog has been shown yet in this test, so null means the click showed none.
        assertNull(mensagem());

        edSenha.setText("4321");
        btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed password is checked against the selected company's stored hash.
        assertEquals("Senha incorreta, por favor verifique!", mensagem());

        // senha certa sem ID do usuário: nada acontece
        edSenha.setText("1234");
        edIDUsuarioBase.setText("");
        btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes each intent it returns; the sign-in intent was taken
        // above, so null means no new screen opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // na outra empresa um ID que o banco recusa falha; a nova tentativa grava na empresa escolhida
        spEmpresa.setSelection(1);
        // The dot makes the ID unusable as a key in a database path, so the write fails and no
        // screen opens.
        edIDUsuarioBase.setText("vend.01");
        btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back to the sample company; the later reads under its cnpj show that the retry used the
        // current selection.
        spEmpresa.setSelection(0);

        // Typed in lower case, the ID is stored as VEND01, as the id_usuario_token and
        // usuariosToken checks below show.
        edIDUsuarioBase.setText("vend01");
        btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityLoginCarga.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Whatever token the app obtained is read back here and must match both database records.
        String token = prefs.getString("fcm_token", null);
        assertEquals("VEND01", prefs.getString("id_usuario_token", null));
        assertEquals(UID, prefs.getString("uid", null));
        assertEquals("12345678000199", prefs.getString("cnpj", null));
        assertTrue(prefs.getBoolean("logado", false));

        Usuario usuario = le("12345678000199/usuarios/" + UID + "/informacoes").getValue(Usuario.class);
        assertEquals("+5511999990000", usuario.getNumeroCelular());
        assertEquals(token, usuario.getTokenFCM());
        UsuarioToken usuarioToken = le("12345678000199/usuariosToken/VEND01").getValue(UsuarioToken.class);
        assertEquals(UID, usuarioToken.getIdChaveToken());
        assertEquals(token, usuarioToken.getTokenFCM());
    }

    @Test
    public void loginCanceladoFechaETelaDeUsuarioLogadoSegueDireto() {
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The same sign-in intent; receiveResult matches the answer to the request that started
        // it.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling sign-in finishes the splash at once, with no idle needed.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // With logado stored, the splash skips sign-in and goes straight to the load login.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("logado", true).commit();
        activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityLoginCarga.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
