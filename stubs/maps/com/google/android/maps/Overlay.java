// Stand-in for the map library's Overlay (the library can't be had here): a layer of the map that can
// take a tap.
package com.google.android.maps;

public abstract class Overlay
{
	/** The map hands a tap at the given point to each overlay. */
	public boolean onTap(GeoPoint point, MapView mapView)
	{
		return false;
	}
}
