/*
 * Shows the slide-out menu list and switches the app's tabs when an entry is tapped. Labels come
 * from MenuItems.getStrings, and each tapped row is turned into a menu id by
 * MenuItems.getIdFromPosition before a tab is chosen. The adapter lives in a static field shared
 * by all fragment instances, so a highlighted row set through setSelected survives recreating the
 * fragment.
 */
package com.tallelor.android.slidemenu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.activities.InfoActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.rrsheth.R;

public class MenuFragment extends ListFragment {

    /**
     * Created on the first onActivityCreated and reused afterwards, so the layout and labels
     * chosen at that moment stay even if the theme flag later changes.
     */
    public static MenuAdapter menuAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                ThemeManager.SIMPLETHEME ? R.layout.slidemenu : R.layout.fst_slidemenu,
                null);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        String[] items = MenuItems.getStrings();

        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(getActivity(), ThemeManager.SIMPLETHEME ? 
                    R.layout.slidemenu_row : R.layout.fst_slidemenu_row, items);
        }
        setListAdapter(menuAdapter);
        
        getListView().setDivider(getResources().getDrawable(android.R.color.white));
        getListView().setDividerHeight(2);
        // A cache color hint of 0 is transparent, so the list background is not filled with a
        // solid color while scrolling.
        getListView().setCacheColorHint(0);
    }

    public void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);

        // Positions are mapped to menu ids first, so cases 4 to 6 are unreachable while MenuItems
        // maps only five positions; position 3 reaches case 7 and position 4 case 3.
        switch (MenuItems.getIdFromPosition(position)) {
        case 1:
            TabControllerActivity.getInstance().selectLibraryTab();
            break;

        case 2:
            TabControllerActivity.getInstance().selectStoreTab();
            break;

        case 3:
            TabControllerActivity.getInstance().selectInfoTab();
            InfoActivity.getInstance().selectInfoTab();
            break;
            
        case 4:
            TabControllerActivity.getInstance().selectInfoTab();
            InfoActivity.getInstance().selectNewsTab();
            break;

        case 5:
            TabControllerActivity.getInstance().selectInfoTab();
            InfoActivity.getInstance().selectLatestTab();
            break;

        case 6:
            TabControllerActivity.getInstance().selectInfoTab();
            InfoActivity.getInstance().selectManualTab();
            break;

        case 7:
            TabControllerActivity.getInstance().selectSettingsTab();
            break;

        // Id 0, and any id not listed above, opens the home tab.
        default:
            TabControllerActivity.getInstance().selectHomeTab();
            break;
        }
        
        // Highlights the tapped row, closes the slide-out through the host activity and then sets
        // the adapter again so the list rebinds its rows. The host must be a MenuActivity or the
        // cast fails.
        menuAdapter.setSelected(position);
        ((MenuActivity) getActivity()).getSlideoutHelper().close();
        setListAdapter(menuAdapter);
    }

    /**
     * Lets other screens move the highlight, and does nothing until the adapter has been created.
     */
    public static void setSelected(int position) {
        if (menuAdapter != null) {
            menuAdapter.setSelected(position);
        }
    }
}
