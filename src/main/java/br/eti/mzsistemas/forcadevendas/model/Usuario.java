/*
 * Simple holder for a mobile number and a tokenFCM string, each read and written through a plain
 * getter and setter with no checks.
 */
package br.eti.mzsistemas.forcadevendas.model;

public class Usuario {


    String numeroCelular;
    String tokenFCM;

    public String getTokenFCM() {
        return tokenFCM;
    }

    public void setTokenFCM(String tokenFCM) {
        this.tokenFCM = tokenFCM;
    }

    public String getNumeroCelular() {
        return numeroCelular;
    }

    public void setNumeroCelular(String numeroCelular) {
        this.numeroCelular = numeroCelular;
    }
}
