/*
 * Holds map markers for images, each drawn as a speech bubble with the image's thumbnail layered
 * on top; tapping a marker opens the detail view for that image. nearbyImages and myOverlayItems
 * are parallel lists, so index i refers to the same image in both, and onTap depends on this.
 * Every change resets focus and calls populate() so the overlay reads size() and createItem()
 * again.
 */
package cyraLor.main.photoGuide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import cyraLor.main.Image;
import cyraLor.main.imageManager.DetailedView_activity;
import cyraLor.main.imageManager.ImageManager_activity;

public class Photos_overlay extends ItemizedOverlay<OverlayItem> {

	private Activity owner;
	private ArrayList<Image> nearbyImages;
	private ArrayList<OverlayItem> myOverlayItems;

	public Photos_overlay(Drawable defaultMarker, Activity owner) {
		// boundCenterBottom anchors each marker's bottom centre on its map point.
		super(boundCenterBottom(defaultMarker));
		this.owner = owner;
		nearbyImages = new ArrayList<Image>();
		myOverlayItems = new ArrayList<OverlayItem>();
		// Populates with the still-empty list so the overlay starts in a valid state.
		populate();
	}

	public void addOverlayItem(OverlayItem overlayItem, Drawable thumb,
			Image img) {

		Drawable[] layers = new Drawable[2];
		layers[0] = thumb;
		Drawable pic = ImageManager_activity.getImageFromServer(img.getId(),
				ImageManager_activity.IMAGESIZE_THUMBNAIL);

		layers[1] = pic;
		LayerDrawable ld = new LayerDrawable(layers);

		// position the pic
		LayerDrawable d = (LayerDrawable) boundCenterBottom(ld);
		// Centres the thumbnail horizontally and 84 pixels above the anchor; a 64×64 thumbnail
		// gets bounds (-32, -116, 32, -52).
		d.getDrawable(1).setBounds(-(pic.getIntrinsicWidth() / 2),
				-84 - (pic.getIntrinsicHeight() / 2),
				(pic.getIntrinsicWidth() / 2),
				((pic.getIntrinsicHeight() / 2) - 84));
		overlayItem.setMarker(d);
		nearbyImages.add(img);
		myOverlayItems.add(overlayItem);

		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return myOverlayItems.get(i);
	}

	@Override
	public int size() {
		return myOverlayItems.size();
	}

	@Override
	protected boolean onTap(int index) {

		Intent detailedView = new Intent(owner, DetailedView_activity.class);
		// The tapped index also selects the image, because both lists are appended in the same
		// order.
		detailedView.putExtra("image", nearbyImages.get(index));

		owner.startActivity(detailedView);

		return true;
	}

	public void clear() {
		myOverlayItems.clear();
		nearbyImages.clear();
		setLastFocusedIndex(-1);
		populate();
	}
}
