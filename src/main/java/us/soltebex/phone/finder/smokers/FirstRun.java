/*
 * Two public static arrays that any code may read or replace; nothing checks that their lengths
 * match, so an app is added by appending to both at the same index.
 */
package us.soltebex.phone.finder.smokers;

/**
 * The maker's other apps shown in the settings screen's row. Entry i of packagesInOrder and of
 * iconsInOrder describe the same app. The real list is not known here: these are placeholders.
 */
public class FirstRun {
	public static String[] packagesInOrder = {
		"us.soltebex.app1",
		"us.soltebex.app2",
		"us.soltebex.app3",
		"us.soltebex.app4",
		"us.soltebex.app5"
	};
	
	public static int[] iconsInOrder = {
		R.drawable.app1,
		R.drawable.app2,
		R.drawable.app3,
		R.drawable.app4,
		R.drawable.app5
	};
}
