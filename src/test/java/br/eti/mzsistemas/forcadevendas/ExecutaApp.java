/*
 * Drives the app end to end inside Robolectric, as a runnable tool rather than an assertion test.
 * It builds the manifest's launcher activity, answers a pending sign-in request, lets queued
 * main-thread work run, then prints the visible view tree to stdout and renders the window into a
 * PNG. imprime walks the views depth first, adding two spaces of indent per level.
 */
package br.eti.mzsistemas.forcadevendas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.firebase.ui.auth.IdpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part and no more: starts the manifest's LAUNCHER activity with the sample
 * database, answers the sign-in with the number in -Dtelefone (the sample's by default), prints
 * the visible views and saves the screen to -Dtela (target/tela.png).
 * Run: mvn -q test -Dtest=ExecutaApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExecutaApp {

    @Test
    public void executa() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name is read from the launch intent at run time, so the harness follows
        // whichever activity the manifest declares as launcher without naming it.
        Class<? extends Activity> classe = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(classe, inicio).setup().get();

        // Null when the started screen asked for no result; then no sign-in answer is delivered.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        if (login != null) {
            String telefone = System.getProperty("telefone", "+5511999990000");
            shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, IdpResponse.signIn(telefone));
        }
        // Runs the database callbacks and other posts queued on the main looper, so the dump shows
        // the screen after its data has arrived.
        shadowOf(Looper.getMainLooper()).idle();

        View tela = activity.getWindow().getDecorView();
        imprime(tela, "");
        // Width and height come from the decor view laid out under the 360x640 dp xhdpi
        // qualifiers; the NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(System.getProperty("tela", "target/tela.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void imprime(View view, String recuo) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder linha = new StringBuilder(recuo).append(view.getClass().getSimpleName());
        // IDs above 0x7f000000 are in the app's own resource package, so only those are looked up
        // by entry name; NO_ID and framework IDs are left out.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            linha.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            linha.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // Lists every adapter item through its toString, e.g. " [A, B]"; an empty adapter adds
            // nothing, since the bracket opens only at i == 0 and closes only when the count is
            // above zero.
            for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++) {
                linha.append(i == 0 ? " [" : ", ").append(((AdapterView<?>) view).getItemAtPosition(i));
            }
            linha.append(((AdapterView<?>) view).getCount() > 0 ? "]" : "");
        }
        System.out.println(linha);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the parent's indent plus two spaces, so the printed depth follows
                // the view hierarchy.
                imprime(((ViewGroup) view).getChildAt(i), recuo + "  ");
            }
        }
    }
}
