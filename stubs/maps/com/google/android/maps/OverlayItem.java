// Stand-in for the map library's OverlayItem (the library can't be had here): a marked point.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
	}

	public GeoPoint getPoint()
	{
		return point;
	}

	public void setMarker(Drawable marker)
	{
	}
}
