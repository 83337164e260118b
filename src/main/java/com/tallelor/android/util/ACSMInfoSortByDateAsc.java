/*
 * Sorts oldest first by each file's last-modified time, read through getDate.
 */
package com.tallelor.android.util;

import java.util.Comparator;

public class ACSMInfoSortByDateAsc implements Comparator<ACSMInfo> {
    public int compare(ACSMInfo acsm1, ACSMInfo acsm2) {

        return acsm1.getDate().compareTo(acsm2.getDate());
    }
}
