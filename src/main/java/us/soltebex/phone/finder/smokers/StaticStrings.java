package us.soltebex.phone.finder.smokers;

/**
 * Keys into the SharedPreferences file named after the package. The _DEF values apply when a key
 * is absent.
 */
public class StaticStrings {
	//preference keys and their defaults used throughout the app :
	public static String VIBRATE = "vibrate";
	public static String FLASHLIGHT = "flash";
	public static String SCREEN = "screen";
	public static String SENSITIVITY = "sensitivity";
	
	public static boolean VIBRATE_DEF = true;
	public static boolean FLASHLIGHT_DEF = true;
	public static boolean SCREEN_DEF = true;
	/**
	 * Must stay within the seek bar range 0..13.
	 */
	public static int SENSITIVITY_DEF = 5;
	

}
