/*
 * Shared by the fragment tests: it fakes a signed-in user, writes test data into the in-memory
 * database under that user's load path, opens the main menu and drains the main looper so database
 * callbacks reach the views. The tests call grava before abre, so the data is already in place
 * when the screens start listening.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityMenuPrincipal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The signed-in state the app leaves behind (phone, cnpj, uid, carga 100) and the main menu opened over it. */
final class MenuLogado {

    /**
     * Built from the cnpj, uid and carga that entra stores. Every grava path except "clientes" is
     * appended to it, so it has to end with '/'.
     */
    static final String CARGA = "12345678000199/usuarios/0410cd9e5170cecda278a2b706a3/cargas/100/";

    static void entra() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE).edit().putString("phone_number", "+5511999990000").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cnpj", "12345678000199")
                .putString("uid", "0410cd9e5170cecda278a2b706a3").putString("carga", "100").commit();
    }

    /** Writes JSON (single quotes allowed) at a path under the load, or at the cnpj's "clientes". */
    static void grava(String caminho, String json) throws Exception {
        // The JSON is parsed into plain maps, lists and numbers, so setValue stores a tree and not
        // a string.
        Object valor = new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true).readValue(json, Object.class);
        // Only the exact path "clientes" goes to the cnpj's clients; anything else, "clientes/x"
        // included, goes under CARGA.
        FirebaseDatabase.getInstance().getReference(caminho.equals("clientes") ? "12345678000199/clientes" : CARGA + caminho).setValue(valor);
    }

    static ActivityMenuPrincipal abre(Intent intent, int itemDoMenu) {
        entra();
        ActivityMenuPrincipal menu = Robolectric.buildActivity(ActivityMenuPrincipal.class, intent).setup().get();
        idle();
        // 0 leaves the menu on the screen it opens with.
        if (itemDoMenu != 0) {
            navega(menu, itemDoMenu);
        }
        return menu;
    }

    static void navega(ActivityMenuPrincipal menu, int itemDoMenu) {
        // Calls the activity's handler directly with the drawer's menu item, without opening the
        // drawer.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(itemDoMenu));
        idle();
    }

    static void idle() {
        // Runs the tasks due on the main looper, such as database callbacks and view updates, so
        // the views are current when read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
