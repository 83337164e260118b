/*
 * Sorts by creator from Z to A by swapping the compareTo operands; a null creator counts as empty
 * and sorts last.
 */
package com.tallelor.android.util;

import java.util.Comparator;

public class ACSMInfoSortByCreatorDesc implements Comparator<ACSMInfo> {
    public int compare(ACSMInfo acsm1, ACSMInfo acsm2) {

        String creator1 = acsm1.getCreator() == null ? "" : acsm1.getCreator();
        String creator2 = acsm2.getCreator() == null ? "" : acsm2.getCreator();

        return creator2.compareTo(creator1);
    }
}
