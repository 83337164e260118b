/*
 * Sorts by title from Z to A by swapping the compareTo operands of getTitle.
 */
package com.tallelor.android.util;

import java.util.Comparator;

public class ACSMInfoSortByTitleDesc implements Comparator<ACSMInfo> {
    public int compare(ACSMInfo acsm1, ACSMInfo acsm2) {

        return acsm2.getTitle().compareTo(acsm1.getTitle());
    }
}
