/*
 * Supplies the slide-out menu's labels and icons and the mapping from list position to menu id.
 * getStrings returns five labels in row order and getIdFromPosition turns a row into an id.
 * getResourceDrawable then picks the drawable for that id from one of two sets, depending on the
 * theme flag.
 */
package com.tallelor.android.slidemenu;

import android.content.Context;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.ThemeManager;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItems {

    /**
     * Returns the right image resource based on a position.
     * @param position
     * @return id of drawable, if found, otherwise the info drawable
     **/
       public static int getResourceDrawable(int position) {
        int id;
        
        // Through the mapping, row 3 shows the settings icon and row 4 the newsletter icon. Only
        // ids 0 to 3 and 7 come back, so only those cases are taken.
        switch(getIdFromPosition(position)) {
        case   0:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_home : R.drawable.fst_m_home;
            break;
        case   1:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_cloud : R.drawable.fst_m_cloud;
            break;
        case   2:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_store : R.drawable.fst_m_store;
            break;
        case   3:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_newsletter : R.drawable.fst_m_newsletter;
            break;
        case   4:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_newreleases : R.drawable.fst_m_newreleases;
            break;
        case   5:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_bestsellers : R.drawable.fst_m_bestsellers;
            break;
        case   6:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_help : R.drawable.fst_m_help;
            break;
        case   7:
            id = ThemeManager.SIMPLETHEME ? R.drawable.m_settings : R.drawable.fst_m_settings;
            break;
        default:
            id = R.drawable.info;
        }

        return id;
       }

        protected static  String[] getStrings() {
            
        Context context = DigiBooksApplication.getInstance();
        
        List<String> tmp = new ArrayList<String>();

        // The order of these adds fixes the row order that getIdFromPosition and
        // getResourceDrawable rely on.
        tmp.add(context.getString(R.string.tab_home));
        tmp.add(context.getString(R.string.tab_library));
        tmp.add(context.getString(R.string.tab_store));
        tmp.add(context.getString(R.string.tab_settings));
        tmp.add(context.getString(R.string.tab_info));
        
        // toArray allocates a larger array when needed, so the size hint of 2 still yields all
        // five entries.
        return tmp.toArray(new String[2]);
    }

    /**
     * Maps list positions 0 to 4 onto ids 0, 1, 2, 7 and 3; any other position yields 0, the home id.
     */
    protected static int getIdFromPosition(int position) {

            int id = 0;
        if (position == 0) {
            id = 0;
        }
        else if (position == 1) {
            id = 1;
        }
        else if (position == 2) {
            id = 2;
        }
        else if (position == 3) {
            id = 7;
        }
        else if (position == 4) {
            id = 3;
        }

            return id;
    }
}
