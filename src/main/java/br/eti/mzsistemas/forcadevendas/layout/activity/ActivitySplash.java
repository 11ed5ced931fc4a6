/*
 * Entry screen. It signs the device in by phone number through FirebaseUI, then has the user pick
 * an empresa and enter its password and a user id before moving to ActivityLoginCarga. A set
 * logado preference forwards immediately. Otherwise it starts phone sign-in, unless a current user
 * and a stored phone_number already exist, in which case it loads the empresa list at once.
 * onActivityResult stores the phone number and loads the list, or finishes on any other outcome.
 * The login button checks the password's MD5 hex against the empresa's hash, writes a Usuario and
 * a UsuarioToken under the empresa's cnpj, saves the session keys and forwards.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.model.Empresa;
import br.eti.mzsistemas.forcadevendas.model.Usuario;
import br.eti.mzsistemas.forcadevendas.model.UsuarioToken;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;
import br.eti.mzsistemas.forcadevendas.utils.ProgressFactory;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitySplash extends AppCompatActivity {

    private LinearLayout linearLayout;
    private EditText edSenha;
    private EditText edIDUsuarioBase;
    private Button btnLogin;
    private Spinner spEmpresa;
    /**
     * Filled in loginSucesso in the same order as the spinner entries, so the selected position
     * indexes the chosen empresa.
     */
    private List<Empresa> empresas;
    private Empresa empresaSelecionada;
    /**
     * Set in the click handler and read back inside its asynchronous callback.
     */
    private UsuarioToken usuariotoken;

    /**
     * Must match between startActivityForResult and the check in onActivityResult.
     */
    private final int RC_SIGN_IN = 123;

    private ProgressFactory progressFactory;
    private FirebaseUtils firebaseUtils;
    private SharedPreferences sharedPref;

    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressFactory = new ProgressFactory(ActivitySplash.this);
        firebaseUtils = new FirebaseUtils(ActivitySplash.this);

        linearLayout = findViewById(R.id.linearLayout);
        edSenha = findViewById(R.id.edSenha);
        edIDUsuarioBase = findViewById(R.id.edIDUsuarioBase);
        btnLogin = findViewById(R.id.btnLogin);
        spEmpresa = findViewById(R.id.spEmpresa);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(ActivitySplash.this);

        // The return stops the rest of onCreate, so a logged-in device never reaches the sign-in
        // step.
        if (sharedPref.getBoolean("logado", false)) {
            Intent intent = new Intent(ActivitySplash.this, ActivityLoginCarga.class);
            startActivity(intent);
            finish();
            return;
        }

        // auth is assigned further down in onCreate. The click handler can only run after onCreate
        // returns, so auth is set by then.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    progressFactory.show();

                    // A spinner with nothing selected reports -1 here.
                    if (spEmpresa.getSelectedItemPosition() < 0) {
                        progressFactory.hide();
                        return;
                    }

                    empresaSelecionada = empresas.get(spEmpresa.getSelectedItemPosition());

                    if (empresaSelecionada == null) {
                        progressFactory.hide();
                        return;
                    }

                    // An empty password ends the attempt silently, only hiding the progress
                    // indicator.
                    if (edSenha.getText().toString() == null || edSenha.getText().toString().isEmpty()) {
                        progressFactory.hide();
                        return;
                    }

                    // Both sides are uppercased, so the comparison ignores letter case; strToMd5
                    // yields lowercase hex, while the stored hash may be in either case.
                    if (!((empresaSelecionada.getHash().toUpperCase()).equals(strToMd5(edSenha.getText().toString()).toUpperCase()))) {
                        progressFactory.hide();
                        new AlertDialog.Builder(ActivitySplash.this)
                                .setTitle("Atenção")
                                .setMessage("Senha incorreta, por favor verifique!")
                                .setCancelable(false)
                                .setPositiveButton("Ok, vou verificar!", null)
                                .create()
                                .show();
                        return;
                    }

                    if (edIDUsuarioBase.getText().toString() == null || edIDUsuarioBase.getText().toString().isEmpty()) {
                        progressFactory.hide();
                        return;
                    }

                    // The id is stored uppercased, so "ab12" is saved as "AB12".
                    final String idUsuario = edIDUsuarioBase.getText().toString().toUpperCase();

                    // Disabled so a second tap cannot start a parallel submission. Every failure
                    // path below re-enables it. On success the activity finishes with the button
                    // still disabled.
                    btnLogin.setEnabled(false);

                    final String fcmToken = FirebaseInstanceId.getInstance().getToken();

                    if (fcmToken == null) {
                        btnLogin.setEnabled(true);
                        progressFactory.hide();
                        return;
                    }

                    usuariotoken = new UsuarioToken();
                    usuariotoken.setIdUsuarioToken(idUsuario);
                    usuariotoken.setIdChaveToken(auth.getCurrentUser().getUid());
                    usuariotoken.setTokenFCM(fcmToken);

                    Usuario usuario = new Usuario();
                    usuario.setNumeroCelular(sharedPref.getString("phone_number", ""));
                    usuario.setTokenFCM(fcmToken);

                    // Issued before the token lookup and not awaited, so it is sent even if the
                    // token read below is cancelled.
                    firebaseUtils.getUsuarioRef(empresaSelecionada.getCnpj(), auth.getCurrentUser().getUid()).setValue(usuario);

                    // The snapshot's content is ignored, and the token node is overwritten whether
                    // or not it existed.
                    firebaseUtils.getUsuariosTokenRef(empresaSelecionada.getCnpj(), usuariotoken.getIdUsuarioToken()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            firebaseUtils.getUsuariosTokenRef(empresaSelecionada.getCnpj(), usuariotoken.getIdUsuarioToken()).setValue(usuariotoken);

                            // ActivityMenuPrincipal later reads fcm_token, id_usuario_token and
                            // cnpj, and logado makes the next launch skip this screen. commit
                            // writes synchronously before the next activity starts.
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("fcm_token", fcmToken);
                            editor.putString("id_usuario_token", usuariotoken.getIdUsuarioToken());
                            editor.putString("uid", auth.getCurrentUser().getUid());
                            editor.putString("cnpj", empresaSelecionada.getCnpj());
                            editor.putBoolean("logado", true);
                            editor.commit();

                            progressFactory.hide();

                            Intent intent = new Intent(ActivitySplash.this, ActivityLoginCarga.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            btnLogin.setEnabled(true);
                            progressFactory.hide();
                        }
                    });
                } catch (Exception e) {
                    Log.e(ActivitySplash.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                    btnLogin.setEnabled(true);
                    progressFactory.hide();
                }
            }
        });

        auth = FirebaseAuth.getInstance();

        if (auth.getCurrentUser() == null || sharedPref.getString("phone_number", "").equals("")) {
            AuthUI.IdpConfig phoneConfigBr = new AuthUI.IdpConfig.PhoneBuilder().setDefaultCountryIso("br").build();

            // Começa a autenticação
            startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(Arrays.asList(phoneConfigBr)).setIsSmartLockEnabled(true, true).build(), RC_SIGN_IN);
        } else {
            loginSucesso();
        }
    }

    /**
     * getBytes() uses the platform default charset, so passwords with non-ASCII characters hash
     * according to the device's charset. Each digest byte becomes two lowercase hex digits, which
     * gives a 32-character string. If MD5 is unavailable it returns an empty string.
     */
    public String strToMd5(String strPassword) {
        String GERADOR_HASH = "MD5";
        StringBuffer hexString = new StringBuffer();
        try {
            //Obtendo uma instância do gerador.
            MessageDigest md = MessageDigest.getInstance(GERADOR_HASH);
            //Adicionando dados à senha
            md.update(strPassword.getBytes());

            //Chegando o hash em bytes
            byte[] hash = md.digest();

            /**
             * Tratando o Hash para retirar valores negativos
             */
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, for example -1 becomes
                // 255, written "ff". Values below 0x10 get a leading zero, so 0x0a is written "0a"
                // rather than "a", which keeps every byte two characters wide.
                if ((0xff & hash[i]) < 0x10) {
                    hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
                } else {
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            /**
             * Captura algoritmo de Hash não encontrado
             * */
            e.printStackTrace();
            return "";
        }
        return hexString.toString();
    }

    /**
     * Called from onCreate when sign-in already exists and from onActivityResult after a
     * successful sign-in. It reveals the form and resets the list before the asynchronous read
     * fills it.
     */
    private void loginSucesso() {
        try {
            progressFactory.show();

            linearLayout.setVisibility(View.VISIBLE);

            empresas = new ArrayList<>();

            firebaseUtils.getEmpresasRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    Log.d(ActivitySplash.class.getSimpleName(), "-- LISTANDO EMPRESAS --");

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String codigo = snapshot.getKey();
                        Empresa empresa = snapshot.getValue(Empresa.class);
                        // The child key is taken as the empresa's cnpj, which later selects where
                        // the Usuario and the token are written.
                        empresa.setCnpj(codigo);

                        Log.d(ActivitySplash.class.getSimpleName(), "EMPRESA: " + empresa.getNome());

                        empresas.add(empresa);
                    }

                    String[] empresasString = new String[empresas.size()];

                    for (int i = 0; i < empresas.size(); i++) {
                        empresasString[i] = empresas.get(i).getNome();
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivitySplash.this, android.R.layout.simple_spinner_item, empresasString);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spEmpresa.setAdapter(adapter);

                    progressFactory.hide();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // If the read is cancelled, the spinner stays empty and the login button
                    // returns at the position check.
                    progressFactory.hide();
                }
            });
        } catch (Exception e) {
            Log.e(ActivitySplash.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            progressFactory.hide();
        }
    }

    /**
     * Only a successful sign-in keeps the screen open. Cancellation, any error and any other
     * request code all end in finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Faz a busca pela resposta usando a Intent
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("phone_number", response.getUser().getPhoneNumber());
                // Saved before loading the list, because the click handler reads phone_number into
                // the Usuario record, and the check in onCreate needs it on later launches.
                editor.commit();

                loginSucesso();

                return;
            } else {
                // Se a resposta voltar nula o usuário cancelou o login
                // Do contrário ocorreu um erro
                if (response == null) {
                    // Usuário cancelou o login
                    finish();
                    return;
                }

                // This error code and the remaining errors below end the same way, by closing the
                // screen.
                if (response.getError().getErrorCode() == 1) {
                    finish();
                    return;
                }

                // Demais erros
                finish();
                return;
            }
        }
        finish();
    }
}
