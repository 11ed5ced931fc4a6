package br.eti.mzsistemas.forcadevendas.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lista vertical usada pelas telas de lista.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
