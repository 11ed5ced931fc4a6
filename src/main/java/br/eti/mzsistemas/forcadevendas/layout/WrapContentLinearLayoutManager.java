package br.eti.mzsistemas.forcadevendas.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list used by the list screens.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
