/*
 * Carries the customer data attached to a sale in one of two forms: fields copied from an existing
 * Cliente record, or fields typed in for a new customer. The obtem methods choose which one to
 * show. Each prefers the new-customer value whenever it is non-null and non-empty, falls back to
 * the existing-customer value, and returns null when neither has text. Both groups live in the
 * same instance, so a new-customer value silently hides the copied one wherever these resolvers
 * are used.
 */
package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;

public class ClienteVenda implements Serializable {

    //region cliente existente
    String nome;
    String telefone;
    String endereco;
    Integer idCliente;
    boolean permiteDesconto;
    //endregion

    //region novo cliente
    String nomeNovo;
    String razaoSocialNovo;
    String cpfCnpjNovo;
    String telefoneNovo;
    String enderecoNovo;
    String numeroNovo;
    String bairroNovo;
    String complementoNovo;
    String cidadeNovo;
    String ufNovo;
    String cepNovo;
    String observacoesNovo;
    //endregion

    public ClienteVenda(Cliente cliente) {
        this.nome = cliente.getNome();
        this.telefone = cliente.getTelefone();
        this.endereco = cliente.obtemEndereco();
        this.idCliente = cliente.getIdCliente();
        this.permiteDesconto = cliente.isPermiteDesconto();
    }

    /**
     * Leaves every field null and permiteDesconto false, so a new-customer entry is built entirely
     * through setters.
     */
    public ClienteVenda() {
    }

    /**
     * Returns the first name that has text: nomeNovo, then nome, else null. An empty nomeNovo
     * counts as absent, so nomeNovo "" with nome set returns nome.
     */
    public String obtemNomeCliente(){

        if(getNomeNovo() != null && !getNomeNovo().isEmpty())
            return getNomeNovo();

        if(getNome() != null && !getNome().isEmpty())
            return getNome();

        return null;

    }

    /**
     * Uses the same precedence as obtemNomeCliente for the address. Only enderecoNovo is checked,
     * so numeroNovo, bairroNovo and the other new-address parts are never joined into the result.
     */
    public String obtemEnderecoCliente(){

        if(getEnderecoNovo() != null && !getEnderecoNovo().isEmpty())
            return getEnderecoNovo();

        if(getEndereco() != null && !getEndereco().isEmpty())
            return getEndereco();

        return null;

    }

    /**
     * Uses the same precedence for the phone: telefoneNovo when it has text, else telefone, else
     * null.
     */
    public String obtemTelefoneCliente(){

        if(getTelefoneNovo() != null && !getTelefoneNovo().isEmpty())
            return getTelefoneNovo();

        if(getTelefone() != null && !getTelefone().isEmpty())
            return getTelefone();

        return null;

    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) { this.nome = nome; }

    public String getNomeNovo() {
        return nomeNovo;
    }

    public void setNomeNovo(String nomeNovo) {
        this.nomeNovo = nomeNovo;
    }

    public String getCpfCnpjNovo() {
        return cpfCnpjNovo;
    }

    public void setCpfCnpjNovo(String cpfCnpjNovo) {
        this.cpfCnpjNovo = cpfCnpjNovo;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getTelefoneNovo() {
        return telefoneNovo;
    }

    public void setTelefoneNovo(String telefoneNovo) {
        this.telefoneNovo = telefoneNovo;
    }

    public String getEnderecoNovo() {
        return enderecoNovo;
    }

    public void setEnderecoNovo(String enderecoNovo) {
        this.enderecoNovo = enderecoNovo;
    }

    public String getNumeroNovo() {
        return numeroNovo;
    }

    public void setNumeroNovo(String numeroNovo) {
        this.numeroNovo = numeroNovo;
    }

    public String getBairroNovo() {
        return bairroNovo;
    }

    public void setBairroNovo(String bairroNovo) {
        this.bairroNovo = bairroNovo;
    }

    public String getComplementoNovo() {
        return complementoNovo;
    }

    public void setComplementoNovo(String complementoNovo) {
        this.complementoNovo = complementoNovo;
    }

    public String getCidadeNovo() {
        return cidadeNovo;
    }

    public void setCidadeNovo(String cidadeNovo) {
        this.cidadeNovo = cidadeNovo;
    }

    public String getUfNovo() {
        return ufNovo;
    }

    public void setUfNovo(String ufNovo) {
        this.ufNovo = ufNovo;
    }

    public String getCepNovo() {
        return cepNovo;
    }

    public void setCepNovo(String cepNovo) {
        this.cepNovo = cepNovo;
    }

    public String getObservacoesNovo() {
        return observacoesNovo;
    }

    public void setObservacoesNovo(String observacoesNovo) {
        this.observacoesNovo = observacoesNovo;
    }

    public Integer getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    public String getRazaoSocialNovo() {
        return razaoSocialNovo;
    }

    public void setRazaoSocialNovo(String razaoSocialNovo) {
        this.razaoSocialNovo = razaoSocialNovo;
    }

    public boolean isPermiteDesconto() {
        return permiteDesconto;
    }

    public void setPermiteDesconto(boolean permiteDesconto) {
        this.permiteDesconto = permiteDesconto;
    }
}
