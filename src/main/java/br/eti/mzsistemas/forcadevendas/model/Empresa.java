package br.eti.mzsistemas.forcadevendas.model;

/**
 * Company read from "empresas/{cnpj}"; the cnpj is the node's key and comes through setCnpj, hash
 * is the hex MD5 of the company password.
 */
public class Empresa {

    String nome;
    String hash;
    String cnpj;

    public String getNome() {
        return nome;
    }

    public String getHash() {
        return hash;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }
}
