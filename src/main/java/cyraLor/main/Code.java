/*
 * Holds the integer codes that activities pass to startActivityForResult, setResult and
 * onActivityResult, and the two server addresses, which are built once when the class loads.
 */
package cyraLor.main;

public abstract class Code
{
	/**
	 * Request codes and result codes share one range of numbers and no value is used twice, so
	 * each code compared in an onActivityResult names exactly one case.
	 */
	public static final int USER_DELETE_RESULTCODE = 1;
	public static final int EXIT_RESULTCODE = 2;
	public static final int EDIT_USERDATA_REQUESTCODE = 3;
	public static final int PROGRAM_TERMINATE_REQUESTCODE = 4;
	public static final int GETMETADATA_REQUESTCODE = 5;
	public static final int GETMETADATA_SUCCESS_RESULTCODE = 6;
	public static final int GETMETADATA_CANCEL_RESULTCODE = 7;
	public static final int TAKEPHOTO_REQUESTCODE = 8;
	public static final int CHOOSEFILE_REQUESTCODE = 9;
	public static final int TAKEPHOTO_SUCCESS_RESULTCODE = 10;
	public static final int TAKEPHOTO_CANCEL_RESULTCODE = 11;
	public static final int USER_EDITED_RESULTCODE = 12;

	// the web server's addresses; the system property cyraLor.server (e.g. http://127.0.0.1:9011) points both elsewhere
	public static final String USERS_URL = System.getProperty("cyraLor.server", "http://203.0.113.10:9011") + "/users";
	public static final String PHOTOS_URL = System.getProperty("cyraLor.server", "http://203.0.113.1:9011") + "/photos";
}
