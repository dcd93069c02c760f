// Stand-in for the map library's ItemizedOverlay (the library can't be had here): keeps the items that
// populate() builds and hands a tap on one of them to onTap(int).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker)
	{
	}

	/** Sets the marker's bounds so that the middle of its bottom edge sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker)
	{
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected void setLastFocusedIndex(int i)
	{
	}

	protected boolean onTap(int index)
	{
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getPoint().equals(point))
			{
				return onTap(i);
			}
		}
		return false;
	}
}
