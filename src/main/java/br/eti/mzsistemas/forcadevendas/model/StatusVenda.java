/*
 * Two sale states, declared in order Aberto then Finalizado.
 */
package br.eti.mzsistemas.forcadevendas.model;

public enum StatusVenda {
    Aberto,
    Finalizado;
}
