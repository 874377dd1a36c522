package com.briterex.batteryaddon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briterex.batteryaddon.R;

/**
 * The navigation drawer: the section titles for positions 0 to 11 and the login button. A tap on
 * a title is passed to the listener and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    private DrawerLayout drawerLayout;
    private View containerView;
    private DrawerItemListener drawerListener;

    public interface DrawerItemListener {
        void onItemSelected(View view, int position);
    }

    public void setListener(DrawerItemListener listener) {
        drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView list = (ListView) layout.findViewById(R.id.drawer_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav_drawer_labels)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without setUp and setListener (the drawer shown as a plain section) a tap does
                // nothing.
                if (drawerListener != null) {
                    drawerListener.onItemSelected(view, position);
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(containerView);
                }
            }
        });
        return layout;
    }

    /**
     * Ties the drawer to the toolbar's navigation button. fragmentId is the id of this fragment's
     * view in the activity layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }
}
