package cyraLor.main.imageManager;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyraLor.main.Image;
import cyraLor.main.R;

/**
 * A list row view that shows one Image's title, thumbnail, author and creation time. The
 * constructor inflates the row layout into this LinearLayout and looks up the child views, then
 * fills them through setImage; getImage returns the last Image given, so a caller can map a row
 * back to its data.
 */
public class ImageItem_view extends LinearLayout {
	
	private TextView title_textview;
	private TextView author_textview;
	private TextView created_textview;
	private ImageView myImageView;

	private Image myImage;
	
	public ImageItem_view(Context context, Image img) {
		super(context);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
		// With this view as root and attachToRoot true, the layout's children become children of
		// this LinearLayout, so the findViewById calls below find them.
		li.inflate(R.layout.image_view_item, this, true);
		title_textview = (TextView) findViewById(R.id.imageViewItem_Title);
		myImageView = (ImageView) findViewById(R.id.imageViewItem_Image);
		
		author_textview = (TextView) findViewById(R.id.imageViewItem_Author);
		created_textview = (TextView) findViewById(R.id.imageItemView_Created);
		
		setImage(img);
	}
	
	public void setImage(Image img){
		
		// setImage can be called again to show a different Image in the same row.
		myImage = img;
		
		title_textview.setText(img.getTitle());
		myImageView.setImageDrawable(img.getThumbnail());
		
		author_textview.setText("Author: "+img.getAuthor());
		Time tHelp = new Time();
		// Same conversion as elsewhere: the stored seconds are multiplied by 1000 for Time.set.
		tHelp.set(Long.parseLong(img.getCreated_time())*1000);
		created_textview.setText("Created: "+tHelp.format("%H:%M:%S %d.%m.%Y"));
	}
	
	public Image getImage(){
		return myImage;
	}
}
