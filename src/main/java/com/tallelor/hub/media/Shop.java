/*
 * A named shop with its currency, departments and a URI for its sessions.
 */
package com.tallelor.hub.media;

import java.net.URI;
import java.util.List;

public interface Shop extends NameLabelPair{
	String getName();
	String getLabel();
	String getCurrency();
	URI getSessions();
	List<Department> getDepartments();
}
