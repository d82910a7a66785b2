/*
 * Callback for asynchronous place searches; LocationData calls it on its handler's thread and
 * passes null when the search failed.
 */
package com.selnedor.radiofinder.support;

import java.util.Vector;

public interface GeoListListener
{
	/**
	 * GeoListComplete
	 * 
	 * This will return a Vector<Position> that will be null if
	 * there was connection failure 
	 * 
	 * @param list
	 */
	public void geoListComplete(Vector<Position> list);
}
