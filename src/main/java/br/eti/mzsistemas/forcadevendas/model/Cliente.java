package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;

/**
 * Cliente lido de "clientes/{k}"; a chave "0" é o CONSUMIDOR, de idCliente 0.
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
    boolean permiteDesconto;
    boolean pessoaJuridica;

    /**
     * Endereço, número e bairro que estiverem preenchidos, separados por vírgula; "" quando não
     * há nenhum, nunca null.
     */
    public String obtemEndereco() {
        StringBuilder sb = new StringBuilder();
        for (String parte : new String[]{ endereco, numero, bairro }) {
            if (parte != null && !parte.isEmpty()) {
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
