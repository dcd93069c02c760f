// Stand-in for the map library's MyLocationOverlay (the library can't be had here): draws nothing.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay
{
	public MyLocationOverlay(Context context, MapView mapView)
	{
	}

	public boolean enableMyLocation()
	{
		return true;
	}

	public void disableMyLocation()
	{
	}
}
