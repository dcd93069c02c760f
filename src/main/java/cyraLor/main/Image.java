/*
 * Holds one photo's metadata and moves it between the server, as XML, and other activities, as a
 * Parcel. getMetadataAsXmlString writes a photo element for upload. setMetadataFromXML fills the
 * fields from a parsed server Document whose root's first child is that photo element. The
 * Parcelable half copies every field except the thumbnail in one fixed order, so an Image sent
 * through an Intent comes back with a null thumbnail. Several getters return numbers as strings
 * because the XML writer uses them as text.
 */
package cyraLor.main;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedList;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Image implements Parcelable
{
	private String uri;
	private String title;
	private long created_time;
	private int width;
	private int height;
	private int id;
	private double geo_lat;
	private double geo_long;
	private String exposureTime;
	private String focallength;
	private String aperture;
	private int views;
	private String author;
	private String description;
	private String username;
	private Drawable thumbnail;
	private LinkedList<String> tags;

	/**
	 * Constructor
	 */
	public Image()
	{
		// The defaults act as markers. The id stays -1 until setId or setMetadataFromXML runs.
		// Coordinates of -1.0 mean no location, and their getters then return an empty string. The
		// camera strings start empty so their XML attributes are empty rather than "null", and
		// views starts at 1.
		id = -1;
		tags = new LinkedList<String>();
		geo_lat = -1.0;
		geo_long = -1.0;
		aperture = "";
		exposureTime = "";
		focallength = "";
		views = 1;
		thumbnail = null;
	}

	public void addTag(String tag)
	{
		tags.add(tag);
	}

	public void addTags(String[] addTags)
	{
		for (int i = 0; i < addTags.length; i++)
		{
			tags.add(addTags[i]);
		}
	}

	/**
	 * Returns the list itself, not a copy, so a caller that adds to it changes what
	 * getMetadataAsXmlString and writeToParcel output.
	 */
	public LinkedList<String> getTags()
	{
		return tags;
	}

	public String getId()
	{
		return String.valueOf(id);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getCreated_time()
	{
		return String.valueOf(created_time);
	}

	public void setCreated_time(long created_time)
	{
		this.created_time = created_time;
	}

	public String getWidth()
	{
		return String.valueOf(width);
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public String getHeight()
	{
		return String.valueOf(height);
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getGeo_lat()
	{
		// -1.0 is the constructor's unset marker, so a photo without a location is written as
		// geo_lat="".
		return (geo_lat == -1.0 ? "" : String.valueOf(geo_lat));
	}

	public void setGeo_lat(double geo_lat)
	{
		this.geo_lat = geo_lat;
	}

	public String getGeo_long()
	{
		return (geo_long == -1.0 ? "" : String.valueOf(geo_long));
	}

	public void setGeo_long(double geo_long)
	{
		this.geo_long = geo_long;
	}

	public String getAperture()
	{
		return aperture;
	}

	public void setAperture(String aperture)
	{
		this.aperture = aperture;
	}

	public String getExposureTime()
	{
		return exposureTime;
	}

	public void setExposureTime(String exposureTime)
	{
		this.exposureTime = exposureTime;
	}

	public String getFocallength()
	{
		return focallength;
	}

	public void setFocallength(String focallenght)
	{
		this.focallength = focallenght;
	}

	public String getViews()
	{
		return String.valueOf(views);
	}

	public void setViews(int views)
	{
		this.views = views;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Drawable getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(Drawable thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	// escapes a value for use in XML; null is written as "null"
	private static String escape(String value)
	{
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}

	/**
	 * builds an XML-String with the metainformation. That XML-String can then
	 * be uploaded to the server.
	 * 
	 * @return the XML-Metadata-String.
	 */
	public String getMetadataAsXmlString()
	{
		// Numeric getters are concatenated directly, while every String field passes through
		// escape, so a null title or author becomes the literal value "null". For example, a fresh
		// Image with only a title set gives id="-1", created="0", geo_lat="", aperture="" and
		// views="1".
		String postBody = "<photo id=\"" + getId() + "\"" + " original_filename=\"" + escape(getUri()) + "\""
				+ " title=\"" + escape(getTitle()) + "\" created=\"" + getCreated_time() + "\""
				+ " width=\"" + getWidth() + "\" height=\"" + getHeight() + "\"" + " geo_lat=\""
				+ getGeo_lat() + "\"" + " geo_long=\"" + getGeo_long() + "\"" + " aperture=\""
				+ escape(getAperture()) + "\"" + " exposuretime=\"" + escape(getExposureTime()) + "\""
				+ " focallength=\"" + escape(getFocallength()) + "\"" + " views=\"" + getViews() + "\""
				+ " author=\"" + escape(getAuthor()) + "\"" + " user_name=\"" + escape(getUsername()) + "\""
				+ " upload_complete=\"1\" >" + "<description>" + escape(getDescription())
				+ "</description>";

		// The tags element is written only when at least one tag exists, so an untagged photo has
		// no tags element at all.
		if (!getTags().isEmpty())
		{
			postBody += "<tags>";
			for (String tag : this.getTags())
			{
				postBody += "<tag>" + escape(tag) + "</tag>";
			}
			postBody += "</tags>";
		}

		postBody += "</photo>";

		return postBody;
	}

	/**
	 * Sets the Metadata of an image from the XML-Document that describes that
	 * Image.
	 * 
	 * @param xmlDocument
	 *            -the Document
	 * @param id
	 *            - the picture-Id of the image.
	 */
	public void setMetadataFromXML(Document xmlDocument, String id)
	{
		// Every lookup walks from the document's first child to that node's first child. If a
		// required attribute is missing, getNamedItem returns null and the call throws
		// NullPointerException. A non-numeric created, width, height or views throws
		// NumberFormatException. In both cases the fields set before the failure keep their new
		// values.
		this.setUri(xmlDocument.getFirstChild().getFirstChild().getAttributes()
				.getNamedItem("original_filename").getNodeValue());
		this.setTitle(xmlDocument.getFirstChild().getFirstChild().getAttributes()
				.getNamedItem("title").getNodeValue());
		this.setCreated_time(Long.parseLong(xmlDocument.getFirstChild().getFirstChild()
				.getAttributes().getNamedItem("created").getNodeValue()));
		this.setWidth(Integer.parseInt(xmlDocument.getFirstChild().getFirstChild().getAttributes()
				.getNamedItem("width").getNodeValue()));
		this.setHeight(Integer.parseInt(xmlDocument.getFirstChild().getFirstChild().getAttributes()
				.getNamedItem("height").getNodeValue()));
		this.setViews(Integer.parseInt(xmlDocument.getFirstChild().getFirstChild().getAttributes()
				.getNamedItem("views").getNodeValue()));
		this.setAuthor(xmlDocument.getFirstChild().getFirstChild().getAttributes()
				.getNamedItem("author").getNodeValue());
		// The id comes from the caller rather than the XML, and the username is copied from the
		// author attribute read just above.
		this.setId(Integer.parseInt(id));
		this.setUsername(this.author);

		// These attributes are optional. When one is absent the field keeps its current value,
		// which on a fresh Image is the constructor's empty string or -1.0.
		if (xmlDocument.getFirstChild().getFirstChild().getAttributes().getNamedItem("aperture") != null)
			this.setAperture(xmlDocument.getFirstChild().getFirstChild().getAttributes()
					.getNamedItem("aperture").getNodeValue());

		if (xmlDocument.getFirstChild().getFirstChild().getAttributes().getNamedItem("focallength") != null)
			this.setFocallength(xmlDocument.getFirstChild().getFirstChild().getAttributes()
					.getNamedItem("focallength").getNodeValue());

		if (xmlDocument.getFirstChild().getFirstChild().getAttributes().getNamedItem("exposuretime") != null)
			this.setExposureTime(xmlDocument.getFirstChild().getFirstChild().getAttributes()
					.getNamedItem("exposuretime").getNodeValue());

		if (xmlDocument.getFirstChild().getFirstChild().getAttributes().getNamedItem("geo_lat") != null)
			this.setGeo_lat(Double.parseDouble(xmlDocument.getFirstChild().getFirstChild()
					.getAttributes().getNamedItem("geo_lat").getNodeValue()));

		if (xmlDocument.getFirstChild().getFirstChild().getAttributes().getNamedItem("geo_long") != null)
			this.setGeo_long(Double.parseDouble(xmlDocument.getFirstChild().getFirstChild()
					.getAttributes().getNamedItem("geo_long").getNodeValue()));

		// set description
		NodeList help = xmlDocument.getFirstChild().getFirstChild().getChildNodes();
		// The match is on the qualified name with its pp prefix, so an unprefixed description
		// element is ignored. Only the element's first child is read; if it is not text or CDATA,
		// the description stays unchanged. When several elements match, the last one wins.
		for (int j = 0; j < help.getLength(); j++)
		{
			if (help.item(j).getNodeName().equals("pp:description"))
			{
				Node child = help.item(j).getFirstChild();
				if (child instanceof CharacterData)
				{
					CharacterData cd = (CharacterData) child;
					this.setDescription(cd.getData());
				}
			}
		}

		return;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order here must match the Image(Parcel) constructor exactly, because a Parcel is
	 * read back by position. A new field has to go at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeLong(created_time);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeDouble(geo_lat);
		dest.writeDouble(geo_long);
		dest.writeString(aperture);
		dest.writeString(exposureTime);
		dest.writeString(focallength);
		dest.writeInt(views);
		dest.writeString(author);
		dest.writeString(username);
		dest.writeString(description);
		dest.writeStringList(tags);
	}

	/**
	 * Reads the fields in writeToParcel's order. The Drawable thumbnail is never parcelled, so it
	 * is null here and has to be loaded again.
	 */
	public Image(Parcel in)
	{
		id = in.readInt();
		uri = in.readString();
		title = in.readString();
		created_time = in.readLong();
		width = in.readInt();
		height = in.readInt();
		geo_lat = in.readDouble();
		geo_long = in.readDouble();
		aperture = in.readString();
		exposureTime = in.readString();
		focallength = in.readString();
		views = in.readInt();
		author = in.readString();
		username = in.readString();
		description = in.readString();
		tags = new LinkedList<String>();
		in.readStringList(tags);
		thumbnail = null;
	}

	/**
	 * Parcelable needs this so that putParcelableArrayListExtra and the code that reads those
	 * extras can rebuild single Images and arrays of them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public Image createFromParcel(Parcel in)
		{
			return new Image(in);
		}

		public Image[] newArray(int size)
		{
			return new Image[size];
		}
	};

}
