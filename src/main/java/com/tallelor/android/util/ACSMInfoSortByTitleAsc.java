/*
 * Sorts by title from A to Z, case-sensitively, using the lazily filled getTitle.
 */
package com.tallelor.android.util;

import java.util.Comparator;

public class ACSMInfoSortByTitleAsc implements Comparator<ACSMInfo> {
    public int compare(ACSMInfo acsm1, ACSMInfo acsm2) {

        return acsm1.getTitle().compareTo(acsm2.getTitle());
    }
}
