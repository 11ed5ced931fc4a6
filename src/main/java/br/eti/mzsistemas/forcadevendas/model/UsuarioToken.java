/*
 * Serializable holder linking a tokenFCM string to two string identifiers, idUsuarioToken and
 * idChaveToken. It has only getters and setters and performs no validation or pairing checks of
 * its own.
 */
package br.eti.mzsistemas.forcadevendas.model;

import java.io.Serializable;

public class UsuarioToken implements Serializable {

    private String tokenFCM;
    private String idUsuarioToken;
    private String idChaveToken;

    public String getTokenFCM() {
        return tokenFCM;
    }

    public void setTokenFCM(String tokenFCM) {
        this.tokenFCM = tokenFCM;
    }

    public String getIdChaveToken() {
        return idChaveToken;
    }

    public void setIdChaveToken(String idChaveToken) {
        this.idChaveToken = idChaveToken;
    }

    public String getIdUsuarioToken() {
        return idUsuarioToken;
    }

    public void setIdUsuarioToken(String idUsuarioToken) {
        this.idUsuarioToken = idUsuarioToken;
    }

}
