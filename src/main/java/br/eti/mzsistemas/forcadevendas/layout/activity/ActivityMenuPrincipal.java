/*
 * Main screen once a carga is chosen: a toolbar with a navigation drawer whose header shows the
 * cnpj, phone_number and carga values from default SharedPreferences, and a container into which
 * the drawer's choices swap fragments. onCreate registers a connectivity listener on
 * FirebaseUtils' online/offline reference, which onDestroy removes. It rewrites the user's token
 * node when the device's FCM token differs from the stored fcm_token. It then either opens the
 * pre-sale list for a codigoPreVenda intent extra, or opens the summary and checks that the stored
 * carga still exists. Leaving or finalizing a carga ends in saiDaCarga, which clears the stored
 * carga and returns to ActivityLoginCarga.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ListaClienteFragment;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ListaVendaFragment;
import br.eti.mzsistemas.forcadevendas.layout.fragment.ResumoFragment;
import br.eti.mzsistemas.forcadevendas.model.CargaInformacao;
import br.eti.mzsistemas.forcadevendas.model.UsuarioToken;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;
import br.eti.mzsistemas.forcadevendas.utils.ProgressFactory;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

public class ActivityMenuPrincipal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private FrameLayout frameLayout;

    /**
     * Drawer header labels, filled once in onCreate from preferences and not refreshed afterwards.
     */
    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtTelefone;

    /**
     * Shown while onCreate sets the screen up, and hidden at the end of the try block or in the
     * catch.
     */
    private ProgressFactory progressFactory;
    private FirebaseUtils firebaseUtils;
    private SharedPreferences sharedPref;

    private FirebaseAuth auth;
    /**
     * Kept so onDestroy can unregister the same listener instance that onCreate added.
     */
    private ValueEventListener conexaoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);

        // Created before the try block so the catch can still hide it if any later step throws.
        progressFactory = new ProgressFactory(ActivityMenuPrincipal.this);

        try {

            progressFactory.show();

            auth = FirebaseAuth.getInstance();

            sharedPref = PreferenceManager.getDefaultSharedPreferences(ActivityMenuPrincipal.this);

            firebaseUtils = new FirebaseUtils(ActivityMenuPrincipal.this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            frameLayout = findViewById(R.id.frameLayout);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawer.addDrawerListener(toggle);

            // Aligns the toolbar's drawer icon with the drawer's current open or closed state
            // after the toggle is attached.
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(ActivityMenuPrincipal.this);

            // Each lookup goes through the first header view of the NavigationView, where the
            // three labels live.
            txtTitle = navigationView.getHeaderView(0).findViewById(R.id.txtTitle);
            txtSubTitle = navigationView.getHeaderView(0).findViewById(R.id.txtSubTitle);
            txtTelefone = navigationView.getHeaderView(0).findViewById(R.id.txtTelefone);

            // A missing preference key shows as an empty value after the label, for example "CNPJ:
            // ".
            txtTitle.setText(String.format("CNPJ: %s", sharedPref.getString("cnpj", "")));
            txtTelefone.setText(String.format("TEL.: %s", sharedPref.getString("phone_number", "")));
            txtSubTitle.setText(String.format("CARGA: %s", sharedPref.getString("carga", "")));

            // This listener stays attached until onDestroy removes it, and its callbacks only
            // print the connection state.
            conexaoListener = firebaseUtils.getOnlineOfflineRef().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean connected = snapshot.getValue(Boolean.class);
                    if (connected) {
                        System.out.println("connected");
                    } else {
                        System.out.println("not connected");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    System.err.println("Listener was cancelled");
                }
            });

            // Only called here; the references these getters return are discarded.
            firebaseUtils.getClientesRef();
            firebaseUtils.getProdutosRef();
            firebaseUtils.getBandeirasRef();
            firebaseUtils.getFormasPagamentoRef();
            firebaseUtils.getVendasRef(true);
            firebaseUtils.getVendasRef(false);
            firebaseUtils.getCargasRef();

            // The stored fcm_token defaults to an empty string, so the first run with a non-empty
            // token takes the update branch, and later runs take it only when the token changes.
            final String fcm = FirebaseInstanceId.getInstance().getToken();

            if (!sharedPref.getString("fcm_token", "").equals(fcm)) {
                // Reads the node once. onDataChange ignores the snapshot's content and overwrites
                // the whole node with a new UsuarioToken built from the stored id, the current
                // user's uid and the fresh token.
                firebaseUtils.getUsuariosTokenRef(sharedPref.getString("cnpj", ""), sharedPref.getString("id_usuario_token", "")).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        UsuarioToken usuariotoken = new UsuarioToken();
                        usuariotoken.setIdUsuarioToken(sharedPref.getString("id_usuario_token", ""));
                        usuariotoken.setIdChaveToken(auth.getCurrentUser().getUid());
                        usuariotoken.setTokenFCM(fcm);

                        firebaseUtils.getUsuariosTokenRef(sharedPref.getString("cnpj", ""), usuariotoken.getIdUsuarioToken()).setValue(usuariotoken);

                        //atualiza token fcm
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Saved only after the write is issued, so the next launch skips the
                        // update unless the token has changed again; commit writes synchronously.
                        editor.putString("fcm_token", fcm);
                        editor.commit();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            // An intent carrying codigoPreVenda goes straight to the pre-sale list with that code,
            // and skips the summary and the carga check.
            if (getIntent().hasExtra("codigoPreVenda")) {
                clickPreVenda(getIntent().getStringExtra("codigoPreVenda"));
            } else {
                clickResumo();
                // Reads the stored carga once. A missing node and a cancelled read both lead to
                // the same prompt.
                firebaseUtils.getCargasRef().child(sharedPref.getString("carga", "")).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            cargaNaoEncontrada();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        cargaNaoEncontrada();
                    }
                });
            }

            // The Firebase listeners above run asynchronously, so the progress indicator is hidden
            // before their results arrive.
            progressFactory.hide();

        } catch (Exception e) {
            // Falls back to "N/A" because the exception message can be null.
            Log.e(ActivityMenuPrincipal.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            progressFactory.hide();
        }

    }

    @Override
    protected void onDestroy() {
        // The connection listener lives as long as this screen.
        if (conexaoListener != null) {
            // conexaoListener is still null when onCreate threw before reaching the registration,
            // and the check above skips removal in that case.
            firebaseUtils.getOnlineOfflineRef().removeEventListener(conexaoListener);
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Sim" writes FINALIZADA into the
     * carga's informacao/status and leaves the carga. "Não" only closes the dialog and keeps the
     * user on this screen.
     */
    public void cargaNaoEncontrada() {
        new AlertDialog.Builder(ActivityMenuPrincipal.this)
                .setTitle("Atenção")
                .setMessage("Carga não encontrada, deseja sair da carga?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //fecha carga
                        firebaseUtils.getCargasRef().child(sharedPref.getString("carga", "")).child("informacao").child("status").setValue(CargaInformacao.CargaInformacaoEnum.FINALIZADA.ordinal());

                        // The status path is built from the stored carga before saiDaCarga clears
                        // that preference, so reversing these two steps would lose the carga id.
                        saiDaCarga();
                    }
                })
                .setNegativeButton("Não", null)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Back first closes an open drawer, and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates no menu, so the toolbar offers no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Screen items set the toolbar title and swap the fragment. The two carga items only open
     * confirmation dialogs and keep the current title. Any other id just closes the drawer.
     * Returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_resumo:
                getSupportActionBar().setTitle("Resumo");
                clickResumo();
                break;
            case R.id.nav_venda:
                getSupportActionBar().setTitle("Vendas");
                clickVenda();
                break;
            case R.id.nav_pre_venda:
                getSupportActionBar().setTitle("Pre-Vendas");
                clickPreVenda(null);
                break;
            case R.id.nav_sair_carga:
                clickSairCarga();
                break;
            case R.id.nav_finalizar_carga:
                clickFinalizarCarga();
                break;
            case R.id.nav_cliente:
                getSupportActionBar().setTitle("Consulta de Clientes");
                clickCliente();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Same status write as cargaNaoEncontrada, but reached by the user's own choice. The stored
     * value is the enum ordinal, so reordering CargaInformacaoEnum constants would change what
     * gets written.
     */
    private void clickFinalizarCarga() {
        new AlertDialog.Builder(ActivityMenuPrincipal.this)
                .setTitle("Atenção")
                .setMessage("Deseja mesmo finalizar a carga? Não será mais possível realizar alterações! Esta operação é irreversível.")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //fecha carga
                        firebaseUtils.getCargasRef().child(sharedPref.getString("carga", "")).child("informacao").child("status").setValue(CargaInformacao.CargaInformacaoEnum.FINALIZADA.ordinal());

                        saiDaCarga();
                    }
                })
                .setNegativeButton("Não", null)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Only leaves locally and writes no status to the carga. Unlike the other two dialogs, this
     * one can be dismissed by tapping outside it.
     */
    private void clickSairCarga() {
        new AlertDialog.Builder(ActivityMenuPrincipal.this)
                .setTitle("Atenção")
                .setMessage("Deseja mesmo sair da carga?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saiDaCarga();
                    }
                })
                .setNegativeButton("Não", null)
                .create()
                .show();
    }

    /**
     * apply saves asynchronously. finish removes this screen from the back stack, so pressing back
     * on ActivityLoginCarga does not return here.
     */
    private void saiDaCarga() {
        sharedPref.edit().putString("carga", "").apply();

        Intent intent = new Intent(ActivityMenuPrincipal.this, ActivityLoginCarga.class);
        startActivity(intent);
        finish();
    }

    /**
     * The replace is not added to the back stack, so back leaves the activity instead of returning
     * to the previous fragment; the same holds for the other click methods.
     */
    private void clickResumo() {
        ResumoFragment resumoFragment = new ResumoFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, resumoFragment)
                .commit();
    }

    private void clickVenda() {
        ListaVendaFragment listaVendaFragment = new ListaVendaFragment();
        Bundle args = new Bundle();
        // The same fragment class serves both lists, and this flag selects which one it shows.
        args.putBoolean("preVenda", false);
        listaVendaFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, listaVendaFragment)
                .commit();
    }

    /**
     * A null code, as passed from the drawer, omits the argument. A code from the intent extra is
     * handed to the fragment.
     */
    private void clickPreVenda(String codigoPreVenda) {
        ListaVendaFragment listaVendaFragment = new ListaVendaFragment();

        Bundle args = new Bundle();
        args.putBoolean("preVenda", true);

        if (codigoPreVenda != null) {
            args.putString("codigoPreVenda", codigoPreVenda);
        }

        listaVendaFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, listaVendaFragment)
                .commit();
    }

    private void clickCliente() {
        ListaClienteFragment listaClienteFragment = new ListaClienteFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, listaClienteFragment)
                .commit();
    }
}
