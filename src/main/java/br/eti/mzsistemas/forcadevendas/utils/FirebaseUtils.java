/*
 * Hands out Firebase Realtime Database references for the app's data tree. Most paths start at the
 * company key kept in the "cnpj" preference, and sale data sits under usuarios/uid/cargas/carga,
 * with "preVendas" or "vendas" chosen by the preVenda flag. Each getter builds its reference
 * lazily, stores it in a field and returns the stored one on later calls. keepSynced(true) is
 * applied to most of them, so Firebase keeps their data synced into the local cache even when
 * nothing is listening. The class only reads SharedPreferences and never writes them.
 */
package br.eti.mzsistemas.forcadevendas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Each reference is built once and cached on first call; one that takes a sale, company or user
 * as a parameter is built again when called with another. Path parts read from default
 * SharedPreferences ("cnpj", "uid", "carga") are fixed at that moment, so later changes to those
 * preferences are not seen by this instance; create a new instance after they change.
 */
public class FirebaseUtils implements FirebaseReferences {

    private FirebaseDatabase firebaseDatabase;
    private SharedPreferences sharedPref;
    /**
     * Pre-sale and sale versions each have their own field, so switching the flag between calls
     * does not throw away the other cached reference.
     */
    private DatabaseReference formasPagamentoRef, bandeirasRef, vendasRef, empresasRef, usuarioRef, usuarioTokenRef,
        clientesRef, cargasRef, produtosRef, vendaClientePreVendaRef, vendasFormaPagamentoVendaRef,
        vendasVendaItemRef, vendasUIDRef, vendasInformacoesVendaRef, preVendasRef, vendasInformacoesPreVendaRef,
        vendaClienteVendaRef, vendasFormaPagamentoPreVendaRef, vendasPreVendaItemRef, preVendasUIDRef, connectedRef;

    /**
     * No preference is read here; each getter reads the values it needs the first time it builds
     * its reference.
     */
    public FirebaseUtils(Context context){
        this.firebaseDatabase = FirebaseDatabase.getInstance();
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public DatabaseReference getFormasPagamentoRef(){
        // A missing "cnpj" preference is read as "".
        if(formasPagamentoRef == null) {
            formasPagamentoRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("formaspagamento");
            formasPagamentoRef.keepSynced(true);
        }

        return formasPagamentoRef;
    }

    @Override
    public DatabaseReference getBandeirasRef(){
        // Same company-level pattern as getFormasPagamentoRef, ending at "bandeiras".
        if(bandeirasRef == null){
            bandeirasRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("bandeiras");
            bandeirasRef.keepSynced(true);
        }

        return bandeirasRef;
    }

    @Override
    public DatabaseReference getVendasRef(boolean preVenda){
        // Both branches share the path cnpj/usuarios/uid/cargas/carga and differ only in the last
        // child.
        if(preVenda) {
            if (preVendasRef == null) {
                preVendasRef = firebaseDatabase
                        .getReference()
                        .child(sharedPref.getString("cnpj", ""))
                        .child("usuarios")
                        .child(sharedPref.getString("uid", ""))
                        .child("cargas")
                        .child(sharedPref.getString("carga", ""))
                        .child("preVendas");
                preVendasRef.keepSynced(true);
            }
            return preVendasRef;
        }

        if(vendasRef == null) {
            vendasRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas")
                    .child(sharedPref.getString("carga", ""))
                    .child("vendas");
            vendasRef.keepSynced(true);
        }

        return vendasRef;
    }

    @Override
    public DatabaseReference getVendasClienteVendaRef(String uidVenda, boolean preVenda){
        if(preVenda) {
            // The cache holds one reference per flag value, built again for another uidVenda.
            if (vendaClientePreVendaRef == null || !uidVenda.equals(vendaClientePreVendaRef.getParent().getParent().getKey())) {
                vendaClientePreVendaRef = firebaseDatabase
                        .getReference()
                        .child(sharedPref.getString("cnpj", ""))
                        .child("usuarios")
                        .child(sharedPref.getString("uid", ""))
                        .child("cargas")
                        .child(sharedPref.getString("carga", ""))
                        .child("preVendas")
                        .child(uidVenda)
                        .child("informacoesVenda")
                        .child("clienteVenda");
                vendaClientePreVendaRef.keepSynced(true);
            }

            return vendaClientePreVendaRef;
        }

        // The check walks up from clienteVenda past informacoesVenda to the sale key. For example,
        // a reference ending .../vendas/abc/informacoesVenda/clienteVenda is reused only for
        // uidVenda "abc". Once a reference is cached, a null uidVenda throws NullPointerException
        // at equals.
        if(vendaClienteVendaRef == null || !uidVenda.equals(vendaClienteVendaRef.getParent().getParent().getKey())) {
            vendaClienteVendaRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas")
                    .child(sharedPref.getString("carga", ""))
                    .child("vendas")
                    .child(uidVenda)
                    .child("informacoesVenda")
                    .child("clienteVenda");
            vendaClienteVendaRef.keepSynced(true);
        }

        return vendaClienteVendaRef;
    }

    @Override
    public DatabaseReference getVendasFormaPagamentoVendaRef(String uidVenda, boolean preVenda){
        if(preVenda) {
            // formasPagamentoVenda sits directly under the sale key, so the check goes up one
            // level only.
            if (vendasFormaPagamentoPreVendaRef == null || !uidVenda.equals(vendasFormaPagamentoPreVendaRef.getParent().getKey())) {
                vendasFormaPagamentoPreVendaRef = firebaseDatabase
                        .getReference()
                        .child(sharedPref.getString("cnpj", ""))
                        .child("usuarios")
                        .child(sharedPref.getString("uid", ""))
                        .child("cargas")
                        .child(sharedPref.getString("carga", ""))
                        .child("preVendas")
                        .child(uidVenda)
                        .child("formasPagamentoVenda");
                vendasFormaPagamentoPreVendaRef.keepSynced(true);
            }

            return vendasFormaPagamentoPreVendaRef;
        }

        if(vendasFormaPagamentoVendaRef == null || !uidVenda.equals(vendasFormaPagamentoVendaRef.getParent().getKey())) {
            vendasFormaPagamentoVendaRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas")
                    .child(sharedPref.getString("carga", ""))
                    .child("vendas")
                    .child(uidVenda)
                    .child("formasPagamentoVenda");
            vendasFormaPagamentoVendaRef.keepSynced(true);
        }

        return vendasFormaPagamentoVendaRef;
    }

    @Override
    public DatabaseReference getVendasUIDRef(String uidVenda, boolean preVenda){
        if(preVenda) {
            // Here the reference is the sale node itself, so its own key is compared.
            if (preVendasUIDRef == null || !uidVenda.equals(preVendasUIDRef.getKey())) {
                preVendasUIDRef = firebaseDatabase
                        .getReference()
                        .child(sharedPref.getString("cnpj", ""))
                        .child("usuarios")
                        .child(sharedPref.getString("uid", ""))
                        .child("cargas")
                        .child(sharedPref.getString("carga", ""))
                        .child("preVendas")
                        .child(uidVenda);
                preVendasUIDRef.keepSynced(true);
            }

            return preVendasUIDRef;
        }

        // Switching to another sale replaces this cached reference, and the sale-information
        // getters built on it then notice the key change and rebuild as well.
        if(vendasUIDRef == null || !uidVenda.equals(vendasUIDRef.getKey())) {
            vendasUIDRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas")
                    .child(sharedPref.getString("carga", ""))
                    .child("vendas")
                    .child(uidVenda);
            vendasUIDRef.keepSynced(true);
        }

        return vendasUIDRef;
    }

    @Override
    public DatabaseReference getVendasInformacoesVendasRef(String uidVenda, boolean preVenda){
        if(preVenda) {
            if (vendasInformacoesPreVendaRef == null || !uidVenda.equals(vendasInformacoesPreVendaRef.getParent().getKey())) {
                // Built from getVendasUIDRef, which has its own cache for the same uidVenda.
                vendasInformacoesPreVendaRef = getVendasUIDRef(uidVenda, preVenda).child("informacoesVenda");
                vendasInformacoesPreVendaRef.keepSynced(true);
            }

            return vendasInformacoesPreVendaRef;
        }

        // Rebuilding here can also replace the getVendasUIDRef cache for this flag.
        if(vendasInformacoesVendaRef == null || !uidVenda.equals(vendasInformacoesVendaRef.getParent().getKey())) {
            vendasInformacoesVendaRef = getVendasUIDRef(uidVenda, preVenda).child("informacoesVenda");
            vendasInformacoesVendaRef.keepSynced(true);
        }

        return vendasInformacoesVendaRef;
    }

    @Override
    public DatabaseReference getVendasVendaItemRef(String uidVenda, boolean preVenda){
        if(preVenda) {
            // itensVenda is a direct child of the sale key, so one getParent reaches uidVenda.
            if (vendasPreVendaItemRef == null || !uidVenda.equals(vendasPreVendaItemRef.getParent().getKey())) {
                vendasPreVendaItemRef = firebaseDatabase
                        .getReference()
                        .child(sharedPref.getString("cnpj", ""))
                        .child("usuarios")
                        .child(sharedPref.getString("uid", ""))
                        .child("cargas")
                        .child(sharedPref.getString("carga", ""))
                        .child("preVendas")
                        .child(uidVenda)
                        .child("itensVenda");
                vendasPreVendaItemRef.keepSynced(true);
            }

            return vendasPreVendaItemRef;
        }

        if(vendasVendaItemRef == null || !uidVenda.equals(vendasVendaItemRef.getParent().getKey())) {
            vendasVendaItemRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas")
                    .child(sharedPref.getString("carga", ""))
                    .child("vendas")
                    .child(uidVenda)
                    .child("itensVenda");
            vendasVendaItemRef.keepSynced(true);
        }

        return vendasVendaItemRef;
    }

    @Override
    public DatabaseReference getEmpresasRef(){
        // "empresas" sits at the database root and not under a company key, so no preference is
        // read.
        if(empresasRef == null) {
            empresasRef = firebaseDatabase
                    .getReference()
                    .child("empresas");
            empresasRef.keepSynced(true);
        }
        return empresasRef;
    }

    @Override
    public DatabaseReference getUsuarioRef(String cnpj, String userUid){
        // Cached after the first call and built again for another cnpj or userUid.
        if(usuarioRef == null || !userUid.equals(usuarioRef.getParent().getKey())
                || !cnpj.equals(usuarioRef.getParent().getParent().getParent().getKey())) {
            usuarioRef = firebaseDatabase
                    .getReference()
                    .child(cnpj)
                    .child("usuarios")
                    .child(userUid)
                    .child("informacoes");
            usuarioRef.keepSynced(true);
        }
        return usuarioRef;
    }

    @Override
    public DatabaseReference getUsuariosTokenRef(String cnpj, String userUid){
        // The reference ends at userUid, so its own key is userUid and two parents up is cnpj.
        // Unlike most getters here, this one does not call keepSynced.
        if(usuarioTokenRef == null || !userUid.equals(usuarioTokenRef.getKey())
                || !cnpj.equals(usuarioTokenRef.getParent().getParent().getKey())) {
            usuarioTokenRef = firebaseDatabase
                    .getReference()
                    .child(cnpj)
                    .child("usuariosToken")
                    .child(userUid);
        }
        return usuarioTokenRef;
    }

    @Override
    public DatabaseReference getClientesRef(){
        if(clientesRef == null) {
            clientesRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("clientes");
            clientesRef.keepSynced(true);
        }
        return clientesRef;
    }

    @Override
    public DatabaseReference getCargasRef(){
        if(cargasRef == null) {
            // This path stops at "cargas" for the user and does not use the "carga" preference.
            cargasRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas");
            cargasRef.keepSynced(true);
        }
        return cargasRef;
    }

    @Override
    public DatabaseReference getProdutosRef(){
        if(produtosRef == null) {
            // The products path depends on all three preferences, including the current load.
            produtosRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("usuarios")
                    .child(sharedPref.getString("uid", ""))
                    .child("cargas")
                    .child(sharedPref.getString("carga", ""))
                    .child("produtos");
            produtosRef.keepSynced(true);
        }
        return produtosRef;
    }

    @Override
    public DatabaseReference getOnlineOfflineRef(){
        if(connectedRef == null) {
            // ".info/connected" is a special Firebase location that holds a boolean telling
            // whether this client is connected to the server. It is not kept synced.
            connectedRef = firebaseDatabase
                    .getReference(".info/connected");
        }
        return connectedRef;
    }
}
