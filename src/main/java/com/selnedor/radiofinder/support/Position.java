/*
 * Holds a latitude, longitude and name in public mutable fields; toString gives the name, so an
 * adapter over these objects shows each row's name.
 */
package com.selnedor.radiofinder.support;

/**
 * A named place: a station's antenna, a search result or the chosen position.
 */
public class Position
{
	public double lat;
	public double lon;
	public String name;

	public Position()
	{
	}

	public Position(double lat, double lon, String name)
	{
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}

	//--------------------------------------------------------------------------
	// toString
	//
	/**
	 * The name, which list adapters show as the row's text.
	 */
	@Override
	public String toString()
	{
		// Null when the no-argument constructor was used and name was never set.
		return name;
	}
}
