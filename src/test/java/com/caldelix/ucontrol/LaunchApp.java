/*
 * Smoke-runs the app's launcher entries under Robolectric. It asks the package manager for every
 * activity in this package that matches MAIN with LAUNCHER, then builds and starts each one. For
 * each it prints the title and all visible text and saves a PNG of the window, plus one of any
 * dialog still showing. Wi-Fi is pointed at loopback before any activity starts.
 */
package com.caldelix.ucontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: opens every MAIN/LAUNCHER activity of the manifest as the launcher does, prints what each
 * screen shows and writes a PNG of it under target/. Run it with `mvn -B test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The Wi-Fi network is loopback, so a discovery never leaves this machine.
		DhcpInfo dhcpInfo = new DhcpInfo();
		// Worked through NetworkUtils: (0x0100007F & 0x000000FF) | ~0x000000FF = 0xFFFFFF7F. Read
		// lowest byte first, that gives the broadcast address 127.255.255.255.
		dhcpInfo.ipAddress = 0x0100007F;
		dhcpInfo.netmask = 0x000000FF;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// With flags 0, this returns the activities in this package that the manifest marks MAIN
		// and LAUNCHER, in the package manager's order.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
			// The manifest's class name must load and be an Activity subclass, or asSubclass
			// throws and the test fails.
			Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// Copying the launcher intent keeps its action and category, as a launcher's intent
			// would have them.
			Intent intent = new Intent(launcher).setClassName(context, info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
			// Runs what the activity posted during setup before the screen is read.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			save(root, activityClass.getSimpleName());
			// Only the latest dialog is looked at, and only if it is still showing. It is
			// dismissed so it does not show up again for the next activity.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("-- dialog:");
				View dialogRoot = dialog.getWindow().getDecorView();
				printTexts(dialogRoot);
				save(dialogRoot, activityClass.getSimpleName() + "-dialog");
				dialog.dismiss();
			}
		}
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	private static void save(View view, String name) throws Exception {
		// A view that was never laid out has zero size, and a bitmap cannot be zero-sized, so
		// nothing is saved for it.
		if (view.getWidth() == 0 || view.getHeight() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does after a Maven build. Each run
		// overwrites the same file name.
		File file = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   (saved " + file + ")");
	}
}
