/*
 * Holds the custom permission name used for cloud-to-device messages.
 */
package br.eti.mzsistemas.forcadevendas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.eti.mzsistemas.forcadevendas.permission.C2D_MESSAGE";
    }
}
