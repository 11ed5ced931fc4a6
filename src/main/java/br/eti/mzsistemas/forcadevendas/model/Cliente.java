/*
 * Holds one customer record as read from the database, Serializable so it can travel in an Intent
 * extra. obtemEndereco builds a one-line address from the street, number and district fields.
 */
package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;

/**
 * Customer read from "clientes/{k}"; the key "0" is the CONSUMIDOR, with idCliente 0.
 */
public class Cliente implements Serializable {

    Integer idCliente;
    String nome;
    String telefone;
    String endereco;
    String numero;
    String bairro;
    String razaoSocial;
    String cpfCnpj;
    String observacoes;
    /**
     * Primitive flags are false unless set; the Integer and String fields stay null instead.
     */
    boolean permiteDesconto;
    boolean pessoaJuridica;

    /**
     * Whichever of street, number and district are filled, joined by commas; "" when none is,
     * never null.
     */
    public String obtemEndereco() {
        StringBuilder sb = new StringBuilder();
        // The parts are always visited in street, number, district order, so the output keeps that
        // order.
        for (String parte : new String[]{ endereco, numero, bairro }) {
            if (parte != null && !parte.isEmpty()) {
                // The separator is added only when sb already holds a part, so skipped parts leave
                // no stray commas: endereco "Rua A", numero null, bairro "Centro" gives "Rua A,
                // Centro".
                sb.append(sb.length() > 0 ? ", " : "").append(parte);
            }
        }
        return sb.toString();
    }

    public Integer getIdCliente() {
        return idCliente;
    }

    public String getNome() {
        return nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public boolean isPermiteDesconto() {
        return permiteDesconto;
    }

    public boolean isPessoaJuridica() {
        return pessoaJuridica;
    }
}
