package br.eti.mzsistemas.forcadevendas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Each reference is built once and cached on first call. Path parts read from default
 * SharedPreferences ("cnpj", "uid", "carga") are fixed at that moment, so later changes to those
 * preferences are not seen by this instance; create a new instance after they change.
 */
public class FirebaseUtils implements FirebaseReferences {

    private FirebaseDatabase firebaseDatabase;
    private SharedPreferences sharedPref;
    private DatabaseReference formasPagamentoRef, bandeirasRef, vendasRef, empresasRef, usuarioRef, usuarioTokenRef,
        clientesRef, cargasRef, produtosRef, vendaClientePreVendaRef, vendasFormaPagamentoVendaRef,
        vendasVendaItemRef, vendasUIDRef, vendasInformacoesVendaRef, preVendasRef, vendasInformacoesPreVendaRef,
        vendaClienteVendaRef, vendasFormaPagamentoPreVendaRef, vendasPreVendaItemRef, preVendasUIDRef, connectedRef;

    public FirebaseUtils(Context context){
        // Uses the default FirebaseDatabase app instance.
        this.firebaseDatabase = FirebaseDatabase.getInstance();
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public DatabaseReference getFormasPagamentoRef(){
        if(formasPagamentoRef == null) {
            formasPagamentoRef = firebaseDatabase
                    .getReference()
                    .child(sharedPref.getString("cnpj", ""))
                    .child("formaspagamento");
            // keepSynced keeps this path's local cache current even when no listener is attached,
            // so reads work offline.
            formasPagamentoRef.keepSynced(true);
        }

        return formasPagamentoRef;
    }

    @Override
    public DatabaseReference getBandeirasRef(){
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
            // The cache holds one reference per flag value: the uidVenda of the first call is kept
            // and later calls with a different uidVenda get the first sale's path.
            if (vendaClientePreVendaRef == null) {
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

        if(vendaClienteVendaRef == null) {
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
            if (vendasFormaPagamentoPreVendaRef == null) {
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

        if(vendasFormaPagamentoVendaRef == null) {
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
            if (preVendasUIDRef == null) {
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

        if(vendasUIDRef == null) {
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
            if (vendasInformacoesPreVendaRef == null) {
                // Built from getVendasUIDRef, which has its own cache, so it follows the uidVenda
                // cached there.
                vendasInformacoesPreVendaRef = getVendasUIDRef(uidVenda, preVenda).child("informacoesVenda");
                vendasInformacoesPreVendaRef.keepSynced(true);
            }

            return vendasInformacoesPreVendaRef;
        }

        if(vendasInformacoesVendaRef == null) {
            vendasInformacoesVendaRef = getVendasUIDRef(uidVenda, preVenda).child("informacoesVenda");
            vendasInformacoesVendaRef.keepSynced(true);
        }

        return vendasInformacoesVendaRef;
    }

    @Override
    public DatabaseReference getVendasVendaItemRef(String uidVenda, boolean preVenda){
        if(preVenda) {
            if (vendasPreVendaItemRef == null) {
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

        if(vendasVendaItemRef == null) {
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
        // Cached after the first call, so later calls with other cnpj or userUid return the first
        // path.
        if(usuarioRef == null) {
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
        if(usuarioTokenRef == null) {
            // Unlike the other references, this one is not kept synced.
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
            // ".info/connected" is the database's special path that reports whether the client is
            // connected to the server.
            connectedRef = firebaseDatabase
                    .getReference(".info/connected");
        }
        return connectedRef;
    }
}
