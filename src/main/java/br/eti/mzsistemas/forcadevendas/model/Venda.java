package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;
import java.util.List;

/**
 * Sale or pre-sale: the informacoesVenda node and the items under itensVenda/{0,1,…}.
 */
public class Venda implements Serializable {

    InformacoesVenda informacoesVenda = new InformacoesVenda();
    List<Produto> itensVenda;

    public InformacoesVenda getInformacoesVenda() {
        return informacoesVenda;
    }

    public List<Produto> getItensVenda() {
        return itensVenda;
    }
}
