/*
 * Asks for a load number and looks it up under the loads reference from FirebaseUtils. If the load
 * is usable, it is marked as started, stored under the "carga" preference and the main menu opens.
 * On start, a load already stored skips the form and goes straight to the menu; the messaging
 * service checks the same preference before it shows notifications. The button handler shows a
 * progress indicator, runs a single-value read of the load's node and hides the indicator on every
 * path: empty input, missing load, missing information, finished load, read failure, success or
 * exception.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.Carga;
import br.eti.mzsistemas.forcadevendas.model.CargaInformacao;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;
import br.eti.mzsistemas.forcadevendas.utils.ProgressFactory;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ActivityLoginCarga extends AppCompatActivity {

    private EditText edNumeroCarga;
    private Button btnIniciar;

    private SharedPreferences sharedPref;
    private FirebaseUtils firebaseUtils;
    private ProgressFactory progressFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_carga);

        firebaseUtils = new FirebaseUtils(this);
        progressFactory = new ProgressFactory(this);

        edNumeroCarga = findViewById(R.id.edNumeroCarga);
        btnIniciar = findViewById(R.id.btnIniciar);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Checked before the click listener is set, so a saved load never shows the login form.
        if (!sharedPref.getString("carga", "").equals("")) {
            startActivity(new Intent(ActivityLoginCarga.this, ActivityMenuPrincipal.class));
            ActivityLoginCarga.this.finish();
            return;
        }

        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    progressFactory.show();
                    // Empty input only hides the progress again, with no message.
                    if (edNumeroCarga.getText().toString() == null || edNumeroCarga.getText().toString().isEmpty()) {
                        progressFactory.hide();
                        return;
                    }
                    final String numeroCarga = edNumeroCarga.getText().toString();
                    // The listener fires once with the current value and is then removed, so it
                    // does not keep watching the load.
                    firebaseUtils.getCargasRef().child(numeroCarga).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The key comparison makes sure the snapshot is for the typed number;
                            // anything else falls through to the "does not exist" dialog below.
                            if (snapshot.exists() && numeroCarga.equals(snapshot.getKey())) {
                                Carga c = snapshot.getValue(Carga.class);
                                Log.d(ActivitySplash.class.getSimpleName(), "CARGA: " + snapshot.getKey() + " --");
                                // A load without an information block cannot be checked for
                                // status, so login stops with an error.
                                if (c.getInformacao() == null) {
                                    progressFactory.hide();
                                    new AlertDialog.Builder(ActivityLoginCarga.this)
                                            .setTitle("Atenção")
                                            .setMessage("Dados inconsistentes na carga: informacao->status")
                                            .setPositiveButton("Ok, vou verificar!", null)
                                            .setCancelable(false)
                                            .create()
                                            .show();
                                    return;
                                }

                                // Status is stored as the enum's ordinal, so it is compared with
                                // FINALIZADA.ordinal(); reordering the enum would change the
                                // meaning of stored values.
                                if (c.getInformacao().getStatus() == CargaInformacao.CargaInformacaoEnum.FINALIZADA.ordinal()) {
                                    progressFactory.hide();
                                    new AlertDialog.Builder(ActivityLoginCarga.this)
                                            .setTitle("Atenção")
                                            .setMessage("Carga já finalizada!")
                                            .setPositiveButton("Ok, vou verificar!", null)
                                            .setCancelable(false)
                                            .create()
                                            .show();
                                    return;
                                }

                                // Marks the load as started in the database before saving it
                                // locally; any status other than finished is accepted, including
                                // one already started.
                                firebaseUtils.getCargasRef().child(numeroCarga).child("informacao").child("status")
                                        .setValue(CargaInformacao.CargaInformacaoEnum.INICIADA.ordinal());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("carga", snapshot.getKey());
                                // commit writes synchronously, so the preference is in place
                                // before the menu opens and before the next launch check.
                                editor.commit();
                                progressFactory.hide();

                                Intent intent = new Intent(ActivityLoginCarga.this, ActivityMenuPrincipal.class);
                                startActivity(intent);
                                // Finishing removes the login screen from the back stack.
                                ActivityLoginCarga.this.finish();
                                return;
                            }
                            progressFactory.hide();
                            new AlertDialog.Builder(ActivityLoginCarga.this)
                                    .setTitle("Atenção")
                                    .setMessage("Carga informada não existe, por favor verifique!")
                                    .setPositiveButton("Ok, vou verificar!", null)
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read, such as denied access, leaves nothing stored and
                            // lets the user try again.
                            progressFactory.hide();
                            new AlertDialog.Builder(ActivityLoginCarga.this)
                                    .setTitle("Atenção")
                                    .setMessage("Não foi possível consultar a carga, tente novamente!")
                                    .setPositiveButton("Ok!", null)
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    });

                } catch (Exception e) {
                    // Exceptions thrown while the query is being started are logged here and the
                    // progress is hidden; read failures arrive in onCancelled instead.
                    Log.e(ActivitySplash.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                    progressFactory.hide();
                }
            }
        });
    }
}
