// Stand-in for the map library's MapController (the library can't be had here): moves no map.
package com.google.android.maps;

public class MapController
{
	public void setCenter(GeoPoint point)
	{
	}

	public int setZoom(int level)
	{
		return level;
	}
}
