package com.evvolia.tkochess.wgmf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links: each method gives an ACTION_VIEW Intent for a page of the Google Play store.
 */
public class callShop {
	// Every app of the publisher
	public static Intent shopSearchGoogle(String publisher) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisher));
	}
	
	// The store page of one app
	public static Intent shopProductGoogle(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}
	
	// This app's own store page
	public static Intent shopHomepageGoogle(Context context) {
		// Follows the running package, so a build with another application id opens that id's
		// page.
		return shopProductGoogle(context.getPackageName());
	}
}
