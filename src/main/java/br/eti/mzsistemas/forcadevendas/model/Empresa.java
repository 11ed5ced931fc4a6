package br.eti.mzsistemas.forcadevendas.model;

/**
 * Empresa lida de "empresas/{cnpj}"; o cnpj é a chave do nó e vem por setCnpj, hash é o MD5 em
 * hexadecimal da senha da empresa.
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
