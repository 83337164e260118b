/*
 * Sorts by creator from A to Z with String.compareTo, treating a null creator as empty so it sorts
 * first.
 */
package com.tallelor.android.util;

import java.util.Comparator;

public class ACSMInfoSortByCreatorAsc implements Comparator<ACSMInfo> {
    public int compare(ACSMInfo acsm1, ACSMInfo acsm2) {

        String creator1 = acsm1.getCreator() == null ? "" : acsm1.getCreator();
        String creator2 = acsm2.getCreator() == null ? "" : acsm2.getCreator();

        return creator1.compareTo(creator2);
    }
}
