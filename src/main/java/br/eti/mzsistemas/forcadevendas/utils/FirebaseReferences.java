/*
 * Lists the Firebase Realtime Database locations the app reads and writes, one getter per
 * location. In FirebaseUtils, a preVenda flag picks the "preVendas" branch rather than "vendas"
 * under the same load path.
 */
package br.eti.mzsistemas.forcadevendas.utils;

import com.google.firebase.database.DatabaseReference;

public interface FirebaseReferences {
    DatabaseReference getFormasPagamentoRef();

    DatabaseReference getBandeirasRef();

    DatabaseReference getVendasRef(boolean preVenda);

    /**
     * In FirebaseUtils, every uidVenda method builds its path under that sale's key.
     */
    DatabaseReference getVendasClienteVendaRef(String uidVenda, boolean preVenda);

    DatabaseReference getVendasFormaPagamentoVendaRef(String uidVenda, boolean preVenda);

    DatabaseReference getVendasUIDRef(String uidVenda, boolean preVenda);

    DatabaseReference getVendasInformacoesVendasRef(String uidVenda, boolean preVenda);

    DatabaseReference getVendasVendaItemRef(String uidVenda, boolean preVenda);

    DatabaseReference getEmpresasRef();

    /**
     * Both user methods take cnpj and userUid as arguments instead of reading them from
     * preferences.
     */
    DatabaseReference getUsuarioRef(String cnpj, String userUid);

    DatabaseReference getUsuariosTokenRef(String cnpj, String userUid);

    DatabaseReference getClientesRef();

    DatabaseReference getCargasRef();

    DatabaseReference getProdutosRef();

    DatabaseReference getOnlineOfflineRef();

}
