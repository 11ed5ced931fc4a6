/*
 * Hosts the sales list as two tabs, ABERTOS and FINALIZADOS, each a ListaVendaTabFragment shown in
 * a ViewPager and linked to a TabLayout. The preVenda flag and optional codigoPreVenda come from
 * this fragment's arguments and are passed on to both tabs, together with the ordinal of the tab's
 * StatusVenda. A floating button starts ActivityVenda with a new, empty Venda.
 */
package br.eti.mzsistemas.forcadevendas.layout.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityVenda;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ViewPagerAdapter;
import br.eti.mzsistemas.forcadevendas.model.StatusVenda;
import br.eti.mzsistemas.forcadevendas.model.Venda;

public class ListaVendaFragment extends Fragment {

    private boolean preVenda = false;

    private ViewPager viewpager;
    private TabLayout tabs;
    private String codigoPreVenda;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created. When a key is absent, Bundle gives
        // false for preVenda and null for codigoPreVenda.
        preVenda = getArguments().getBoolean("preVenda");
        codigoPreVenda = getArguments().getString("codigoPreVenda");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_venda, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewpager = view.findViewById(R.id.viewpager);
        tabs = view.findViewById(R.id.tabs);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        ListaVendaTabFragment finalizadosFragment = new ListaVendaTabFragment();
        Bundle finalizadosArgs = new Bundle();
        finalizadosArgs.putBoolean("preVenda", preVenda);
        finalizadosArgs.putString("codigoPreVenda", codigoPreVenda);
        // The tab receives the ordinal rather than the enum, and uses it to build its query key.
        finalizadosArgs.putInt("statusVenda", StatusVenda.Finalizado.ordinal());
        finalizadosFragment.setArguments(finalizadosArgs);

        ListaVendaTabFragment abertosFragment = new ListaVendaTabFragment();
        Bundle abertosArgs = new Bundle();
        abertosArgs.putBoolean("preVenda", preVenda);
        abertosArgs.putString("codigoPreVenda", codigoPreVenda);
        abertosArgs.putInt("statusVenda", StatusVenda.Aberto.ordinal());
        abertosFragment.setArguments(abertosArgs);

        // Tabs appear in the order they are added, so open sales come first.
        viewPagerAdapter.addFragment(abertosFragment, "ABERTOS");
        viewPagerAdapter.addFragment(finalizadosFragment, "FINALIZADOS");

        viewpager.setAdapter(viewPagerAdapter);
        // A limit equal to the page count keeps both tab fragments alive, so both lists stay
        // loaded while the user switches tabs.
        viewpager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        tabs.setupWithViewPager(viewpager);

        FloatingActionButton fab = view.findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityVenda.class);
                intent.putExtra("venda", new Venda());
                startActivity(intent);
            }
        });
        // Keeps the button drawn above the pager and the tabs.
        fab.bringToFront();
    }
}
