/*
 * Backs a ViewPager with fragment pages added in order, each paired with the tab title at the same
 * index.
 */
package br.eti.mzsistemas.forcadevendas.layout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages in the order they are added; each one's title shows in the TabLayout.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titulos are parallel lists: index i of one matches index i of the other, and
     * addFragment is their only writer, so both always have the same size.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String titulo) {
        fragments.add(fragment);
        titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same index as getItem; a position at or past getCount throws
        // IndexOutOfBoundsException.
        return titulos.get(position);
    }
}
