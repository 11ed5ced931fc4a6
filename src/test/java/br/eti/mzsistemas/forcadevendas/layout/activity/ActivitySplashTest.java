package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import br.eti.mzsistemas.forcadevendas.R;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void instalacaoNovaPedeLoginEMostraAsEmpresas() {
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AuthUI.ACTION_SIGN_IN, login.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());

        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, IdpResponse.signIn("+5511999990000"));
        shadowOf(Looper.getMainLooper()).idle();

        Spinner spEmpresa = activity.findViewById(R.id.spEmpresa);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(1, spEmpresa.getCount());
        assertEquals("EMPRESA EXEMPLO LTDA", spEmpresa.getItemAtPosition(0));
    }
}
