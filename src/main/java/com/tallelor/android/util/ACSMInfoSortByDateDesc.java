/*
 * Sorts newest first by swapping the operands of the date comparison.
 */
package com.tallelor.android.util;

import java.util.Comparator;

public class ACSMInfoSortByDateDesc implements Comparator<ACSMInfo> {
    public int compare(ACSMInfo acsm1, ACSMInfo acsm2) {

        return acsm2.getDate().compareTo(acsm1.getDate());
    }
}
