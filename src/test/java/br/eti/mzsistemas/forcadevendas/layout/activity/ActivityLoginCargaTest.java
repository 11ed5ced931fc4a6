/*
 * Checks the load login screen from stored company and user values. Each rejected load number
 * shows its own dialog text, a number with a character the database refuses in a path leaves the
 * screen open with no dialog, and a valid load opens the main menu, stores the number and marks
 * the load started. A second launch with the load stored skips the screen.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import br.eti.mzsistemas.forcadevendas.R;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginCargaTest {

    @Test
    public void cargaPendenteIniciaECargasInvalidasSaoRecusadas() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The status checked later sits under 12345678000199/usuarios/UID/cargas/100, the path
        // built from these two stored values.
        prefs.edit().putString("cnpj", "12345678000199").putString("uid", UID).commit();

        ActivityLoginCarga activity = Robolectric.buildActivity(ActivityLoginCarga.class).setup().get();
        EditText edNumeroCarga = activity.findViewById(R.id.edNumeroCarga);
        View btnIniciar = activity.findViewById(R.id.btnIniciar);

        // Pairs of typed number and expected dialog text, for a missing load, a load with an
        // inconsistent status and a load already finished.
        String[][] recusadas = {
                {"999", "Carga informada não existe, por favor verifique!"},
                {"102", "Dados inconsistentes na carga: informacao->status"},
                {"101", "Carga já finalizada!"}};
        for (String[] recusada : recusadas) {
            edNumeroCarga.setText(recusada[0]);
            btnIniciar.performClick();
            // Idle delivers the database callback that decides the message before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(recusada[1], mensagem());
        }

        // caracteres que o banco não aceita num caminho não derrubam a tela
        ShadowDialog.reset();
        edNumeroCarga.setText("1.0");
        btnIniciar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog.reset cleared the earlier dialogs, so null here means the 1.0 attempt
        // showed none.
        assertNull(mensagem());
        assertFalse(activity.isFinishing());

        edNumeroCarga.setText("100");
        btnIniciar.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityMenuPrincipal.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The accepted number is stored, and the load's status in the database becomes 1.
        assertEquals("100", prefs.getString("carga", null));
        assertEquals(1, (int) le("12345678000199/usuarios/" + UID + "/cargas/100/informacao/status").getValue(Integer.class));

        // com a carga guardada a tela é pulada
        activity = Robolectric.buildActivity(ActivityLoginCarga.class).setup().get();
        // The redirect happens during setup itself, with no click and no idle.
        assertEquals(ActivityMenuPrincipal.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
