/*
 * Checks that a push message becomes a notification only once the user is signed in and inside a
 * load, and that tapping a pre-sale notification opens the main menu on the pre-sale list and then
 * the matching sale. entrega delivers a message by resolving the service the manifest registers
 * for the messaging action and starting it as the system would. The test then reads every posted
 * notification through the Robolectric shadow, keys them by text, and follows each tap intent into
 * a freshly built menu activity.
 */
package br.eti.mzsistemas.forcadevendas.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityMenuPrincipal;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityVenda;
import br.eti.mzsistemas.forcadevendas.model.Venda;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Entrega a mensagem ao serviço que o manifesto registra para MESSAGING_EVENT, como o Android o inicia. */
    private void entrega(String body, String clickAction) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("body", body).putExtra("click_action", clickAction);
        // resolveService picks the class from the manifest, so the test needs no direct reference
        // to the service class.
        String servico = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // create followed by startCommand walks the service through its normal start, with the
        // message in the starting intent.
        Robolectric.buildService(Class.forName(servico).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void mensagemPostaNotificacaoQueAbreAPreVenda() throws Exception {
        entrega("Pre-venda PV001", "mzsistemas://abrir-prevenda/PV001/");
        // With no sign-in and no stored preferences yet, the message must post nothing.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        IdpResponse.signIn("+5511999990000");
        // commit writes synchronously, so the values are in place before the next delivery reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cnpj", "12345678000199").putString("carga", "100")
                .putString("uid", "0410cd9e5170cecda278a2b706a3").putString("phone_number", "+5511999990000").putBoolean("logado", true).commit();
        // Writes pre-sale PV002 under the stored cnpj, uid and load 100, so tapping its
        // notification can load a Venda from there.
        FirebaseDatabase.getInstance().getReference("12345678000199/usuarios/0410cd9e5170cecda278a2b706a3/cargas/100/preVendas/PV002/informacoesVenda")
                .setValue(Map.of("preVenda", true, "statusVenda", 0, "preVendaStatusVenda", "true-0", "total", 5.0));
        // PV001 is sent again now that the login state exists; the https message carries no app
        // link.
        entrega("Pre-venda PV001", "mzsistemas://abrir-prevenda/PV001/");
        entrega("Pre-venda PV002", "mzsistemas://abrir-prevenda/PV002/");
        entrega("Outra", "https://mzsistemas.eti.br/");

        Map<String, Notification> porTexto = new HashMap<>();
        for (Notification n : shadowOf(notificationManager).getAllNotifications()) {
            assertEquals("Força de Vendas", shadowOf(n).getContentTitle());
            assertEquals(R.drawable.ic_account_circle_white_240dp, n.getSmallIcon().getResId());
            // Keyed by text, so two notifications with the same text would collapse into one
            // entry.
            porTexto.put(shadowOf(n).getContentText().toString(), n);
        }
        // Three entries means each of the three later messages posted its own notification.
        assertEquals(3, porTexto.size());
        // A click_action outside the app's own scheme leaves the notification with no tap action.
        assertNull(porTexto.get("Outra").contentIntent);
        for (String codigo : new String[] {"PV001", "PV002"}) {
            // getSavedIntent unwraps the PendingIntent into the Intent it would start.
            Intent toque = shadowOf(porTexto.get("Pre-venda " + codigo).contentIntent).getSavedIntent();
            ActivityMenuPrincipal menu = Robolectric.buildActivity(ActivityMenuPrincipal.class, toque).setup().get();
            // Idle lets the menu's database reads finish before its fragment and its next started
            // activity are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getArguments().getBoolean("preVenda"));
            Intent venda = shadowOf(menu).getNextStartedActivity();
            assertEquals(ActivityVenda.class.getName(), venda.getComponent().getClassName());
            // The pre-sale code from the link must arrive as the uidVenda of the Venda passed to
            // ActivityVenda.
            assertEquals(codigo, ((Venda) venda.getSerializableExtra("venda")).getInformacoesVenda().getUidVenda());
        }
    }
}
