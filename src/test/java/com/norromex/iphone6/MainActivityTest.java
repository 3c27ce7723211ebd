package com.norromex.iphone6;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import com.norromex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends TestSupport {
	@Test
	public void launchShowsPhotoTab() throws Exception {
		// Android starts the manifest's launcher activity with a MAIN intent.
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity.getApplication() instanceof AppDelegate);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_select).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.preview_panel).getVisibility());
		assertEquals(R.drawable.tab_photo_selected, shadowOf(activity.findViewById(R.id.tab_photo_img).getBackground()).getCreatedFromResId());
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
