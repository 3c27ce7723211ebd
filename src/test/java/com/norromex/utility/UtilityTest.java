/*
 * Tests the utility helpers under Robolectric with native graphics, so bitmaps really decode and
 * scale. The helpers covered are FileHelper's file I/O, downloads and zip unpacking, ConstBase's
 * storage paths, UserDefaults, StringHelper and Util.Statistic, and Util's background and height
 * animations. Downloads go to the local test server from TestSupport, which several handlers here
 * drive through a shared request counter. Every file goes under the app cache directory from
 * dir().
 */
package com.norromex.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norromex.TestSupport;
import com.norromex.libview.RatioLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest extends TestSupport {
	/**
	 * Every test writes its files under the application's cache directory.
	 */
	File dir() {
		return RuntimeEnvironment.getApplication().getCacheDir();
	}

	/** J26: FileHelper's reading, saving, copying, objects and md5. */
	@Test
	public void fileHelperReadsSavesAndCopies() throws Exception {
		String a = new File(dir(), "a.txt").getPath(), b = new File(dir(), "b.txt").getPath();
		// The text is non-ASCII, so the read-back also checks that save and readFile agree on the
		// character encoding.
		FileHelper.save(a, "你好");
		assertEquals("你好", FileHelper.readFile(a));
		assertTrue(FileHelper.copyFile(a, b));
		assertEquals("你好", new String(FileHelper.readBytes(b)));
		// A missing file gives null from readBytes and false from copyFile, not an exception.
		assertNull(FileHelper.readBytes(new File(dir(), "missing").getPath()));
		assertFalse(FileHelper.copyFile(new File(dir(), "missing").getPath(), b));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] { 1, 2, 3 });
		FileHelper.save(b, bytes);
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileHelper.readBytes(b));

		String o = new File(dir(), "o.bin").getPath();
		// saveObject is given a serializable ArrayList, and loadObject returns an equal list. A
		// file that does not exist loads as null.
		FileHelper.saveObject(o, new ArrayList<>(List.of("x", "y")));
		assertEquals(List.of("x", "y"), FileHelper.loadObject(o));
		assertNull(FileHelper.loadObject(new File(dir(), "none.bin").getPath()));
		// The expected value is the standard MD5 of "abc", written as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHelper.md5("abc"));

		String copied = new File(dir(), "asset").getPath();
		// A missing asset causes no exception and creates no target file.
		FileHelper.copyAssets(RuntimeEnvironment.getApplication(), "no-such-asset", copied);
		assertFalse(new File(copied).exists());
	}

	/** J26: download writes the file and reports progress; it retries failures, leaves no partial file, and gives up at once on a full disk. */
	@Test
	public void downloadRetriesAndChecksSpace() throws Exception {
		byte[] body = new byte[50000];
		for (int i = 0; i < body.length; i++) body[i] = (byte) i;
		// The counter is kept in a one-element array so that the handler lambda can change it.
		int[] requests = { 0 };
		server.createContext("/flaky", exchange -> {
			requests[0]++;
			// The first two requests get a 500 with no body, since -1 means none. The third
			// request gets the data, so a download that retries succeeds on try three.
			boolean fail = requests[0] < 3;
			exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : body.length);
			if (!fail) exchange.getResponseBody().write(body);
			exchange.close();
		});
		// The sub folder does not exist yet, so download has to create the parent folder itself.
		String target = new File(dir(), "sub/flaky.bin").getPath();
		List<Float> progress = new ArrayList<>();
		assertTrue(FileHelper.download(base + "/flaky", target, "id", (p, id) -> progress.add(p)));
		assertEquals(3, requests[0]);
		assertArrayEquals(body, FileHelper.readBytes(target));
		// Progress is reported more than three times, rises strictly, and never goes past 1.
		assertTrue(progress.size() > 3 && progress.get(progress.size() - 1) <= 1f);
		for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));

		// The counter now runs -9, -8, -7, -6, which is always below 3, so every request fails.
		// Ending at -6 means download tries four times and then gives up.
		requests[0] = -10;
		assertFalse(FileHelper.download(base + "/flaky", target, null, null));
		assertEquals(-6, requests[0]); // four tries

		server.createContext("/cut", exchange -> { // the connection drops after 1000 bytes
			// A length of 0 makes the response chunked. Throwing after 1000 bytes cuts the stream
			// before the end.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(body, 0, 1000);
			exchange.getResponseBody().flush();
			throw new java.io.IOException("cut");
		});
		File cut = new File(dir(), "cut.bin");
		assertFalse(FileHelper.download(base + "/cut", cut.getPath(), null, null));
		assertFalse("no partial file is left", cut.exists());

		requests[0] = 5;
		// External storage is given 10 blocks of space, far too little for the 50000-byte body.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 10, 10);
		assertFalse(FileHelper.download(base + "/flaky", target, null, null));
		// The counter moves from 5 to 6, so exactly one request is made and answered with 200. The
		// space failure ends the download without any retry.
		assertEquals(6, requests[0]);
	}

	/** J26: unpackZip writes the entries inside the folder and skips one that would leave it. */
	@Test
	public void unpackZipSkipsEntriesLeavingTheFolder() throws Exception {
		File zip = new File(dir(), "p.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "pack/", "pack/a.txt", "../evil.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) out.write(name.getBytes());
				out.closeEntry();
			}
		}
		File target = new File(dir(), "out");
		List<Float> progress = new ArrayList<>();
		// The target folder is passed with a trailing slash.
		assertTrue(FileHelper.unpackZip(target.getPath() + "/", zip.getPath(), "z", (p, id) -> progress.add(p)));
		assertEquals("pack/a.txt", FileHelper.readFile(new File(target, "pack/a.txt").getPath()));
		// "../evil.txt" would land beside "out" in the cache directory, so its absence shows that
		// the entry was skipped.
		assertFalse(new File(dir(), "evil.txt").exists());
		// Progress is first reported as 0 before any entry is written.
		assertEquals(0f, progress.get(0), 0);
		assertFalse(FileHelper.unpackZip(target.getPath() + "/", new File(dir(), "none.zip").getPath(), "z", null));
	}

	/** J26: ConstBase's folders under external storage, and none when it is not mounted. */
	@Test
	public void constBasePaths() {
		String path = ConstBase.getLocalProductPath();
		// The product folder sits directly under external storage. Asking for it also creates the
		// .nomedia file and, through getTmpDirectory, the tmp folder.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.iphone6/", path);
		assertTrue(new File(path + ".nomedia").exists());
		assertTrue(new File(ConstBase.getTmpDirectory()).isDirectory());
		assertEquals(path + "cache/", ConstBase.getCacheDirectory());
		assertEquals(path + "online.json", ConstBase.getOnlineDataLocalPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, there is no product path: it is null, not an internal
		// fallback.
		assertNull(ConstBase.getLocalProductPath());
	}

	/** J26: UserDefaults, StringHelper and Util.Statistic. */
	@Test
	public void defaultsStringsAndStatistics() {
		assertNull(UserDefaults.standardUserDefaults().objectForKey("k"));
		UserDefaults.standardUserDefaults().setObject("k", "v");
		assertEquals("v", UserDefaults.standardUserDefaults().objectForKey("k"));
		// ls resolves a string resource, and the test locale gives the Chinese OK text.
		assertEquals("确定", StringHelper.ls(R.string.app_ok));
		// 36 characters is the hyphenated 8-4-4-4-12 UUID form.
		assertEquals(36, StringHelper.randomGUID().length());
		assertNotEquals(StringHelper.randomGUID(), StringHelper.randomGUID());
		// Only the pair before the null key reaches the logged event map, and "dropped" is left
		// out.
		Util.Statistic(RuntimeEnvironment.getApplication(), "ev", "k", "v", null, "dropped");
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent ev {k=v}")));
	}

	/** J26: loadBigBg stretches the image over the display; expand grows a view to a height, collapse hides it. */
	@Test
	public void utilLoadsBackgroundsAndAnimatesHeights() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout box = new LinearLayout(activity);
		ImageView bg = new ImageView(activity);
		bg.setId(R.id.imageview);
		View panel = new View(activity);
		box.addView(bg);
		box.addView(panel, new LinearLayout.LayoutParams(100, 10));
		activity.setContentView(box);
		Util.loadBigBg(activity, R.id.imageview, R.drawable.ic_launcher);
		assertEquals(ImageView.ScaleType.MATRIX, bg.getScaleType());
		bg.layout(0, 0, 300, 300);
		float[] m = new float[9];
		bg.getImageMatrix().getValues(m);
		int width = ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth();
		// The x scale is the display width over the bitmap width, not the 300-pixel view width, so
		// the image is stretched to the whole screen.
		assertEquals((float) activity.getResources().getDisplayMetrics().widthPixels / width, m[Matrix.MSCALE_X], 0.01);

		Util.expand(panel, 80);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// expand makes the view visible at once, before its animation has finished.
		assertEquals(View.VISIBLE, panel.getVisibility());
		endAnimation(panel);
		assertEquals(80, panel.getLayoutParams().height);
		Util.collapse(panel);
		endAnimation(panel);
		assertEquals(View.GONE, panel.getVisibility());
		RatioLinearLayout half = new RatioLinearLayout(activity, 2, 1, true);
		box.addView(half);
		// half keeps a 2:1 ratio, so expand measures it at box's width and grows panel to half of
		// that. For example, a 480-pixel box gives a height of 240.
		Util.expand(panel, half); // to the height that half takes at its parent's full width
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		endAnimation(panel);
		assertTrue(box.getWidth() > 0);
		assertEquals(box.getWidth() / 2, panel.getLayoutParams().height);

		ImageView loaded = new ImageView(activity);
		File png = new File(dir(), "p.png");
		android.graphics.Bitmap.createBitmap(12, 12, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// The image decodes off the main thread and is set later, so the test polls until the
		// drawable appears.
		FileHelper.loadImageInBackground(png.getPath(), loaded);
		waitFor(() -> loaded.getDrawable() != null);
		assertEquals(12, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
	}
}
