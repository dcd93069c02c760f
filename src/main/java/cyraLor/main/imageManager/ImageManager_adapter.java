/*
 * Feeds the image manager's ListView from a list of Image objects, building a new ImageItem_view
 * or refilling a recycled one for each row.
 */
package cyraLor.main.imageManager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

import cyraLor.main.Image;

/**
 * Adapter that shows each image of the list as an ImageItem_view.
 */
public class ImageManager_adapter extends BaseAdapter {

	private Context context;
	private LinkedList<Image> images;

	public ImageManager_adapter(Context context, LinkedList<Image> images) {
		this.context = context;
		// Keeps the caller's list itself, so changes the caller makes to it show up here.
		this.images = images;
	}

	public int getCount() {
		return images.size();
	}

	public Image getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is an ImageItem_view; setImage points it at this
		// position's image instead of building a new view.
		if (convertView instanceof ImageItem_view) {
			((ImageItem_view) convertView).setImage(getItem(position));
			return convertView;
		}
		return new ImageItem_view(context, getItem(position));
	}
}
