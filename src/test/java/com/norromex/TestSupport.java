/*
 * Base class for the Robolectric tests. Before each test it clears static singletons by
 * reflection, mounts external storage with free space and starts a local HTTP server that answers
 * from the served map. The code's config, online and upgrade URLs are pointed at that server, so a
 * test puts bytes into served before it triggers a fetch. Helpers then drive the main looper, wait
 * for asynchronous work, pick out intents aimed at WeChat, finish animations and install packages.
 */
package com.norromex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.norromex.app.AppDelegateBase;
import com.norromex.utility.ConstBase;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.RemoteManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Resets the code's singletons, mounts external storage and serves what the code fetches from a
 * server on 127.0.0.1: by the query's f= for the config, data and upgrade files, else by path.
 */
public abstract class TestSupport {
	protected HttpServer server;
	protected final Map<String, byte[]> served = new HashMap<>();
	protected String base;

	@Before
	public void setUpHost() throws Exception {
		// Nulling the static instance fields keeps state such as NotificationCenter's observer map
		// from carrying over into the next test.
		for (String[] f : new String[][] { { "com.norromex.utility.UserDefaults", "instance" },
				{ "com.norromex.utility.RemoteManager", "instance" },
				{ "com.norromex.utility.NotificationCenter", "instance" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// recommandLoading is reset to false so a value left by one test cannot affect the next.
		Field loading = AppDelegateBase.class.getDeclaredField("recommandLoading");
		loading.setAccessible(true);
		loading.set(null, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free space for the storage root, so code that checks available space sees room
		// to write.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

		// Port 0 lets the system pick a free port, which is read back below into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// Everything after f= is the key, so ?f=config serves served.get("config"); without
			// f=, the path, such as /page, is the key.
			String key = query != null && query.contains("f=") ? query.substring(query.indexOf("f=") + 2)
					: exchange.getRequestURI().getPath();
			byte[] body = served.get(key);
			// A length of -1 sends no body, so unknown keys get an empty 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// All three prefixes point at the same /q path, and the f= value tells the files apart.
		ConstBase.CONFIG_URL_PREFIX = base + "/q";
		ConstBase.ONLINE_URL = base + "/q";
		ConstBase.UPDATE_URL_PREFIX = base + "/q";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for up to five seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds with a 20 ms sleep make the five seconds, and each round drains the main
		// looper so posted callbacks run.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** Serves a config and waits until RemoteManager has stored it. */
	protected void applyConfig(String json) throws InterruptedException {
		served.put("config", json.getBytes());
		boolean[] stored = { false };
		// The observer is never removed; the instance reset before the next test discards it.
		NotificationCenter.defaultCenter().addObserver("NC_REMOTE_MANAGER_UPDATED", (o, d) -> stored[0] = true);
		RemoteManager.sharedManager().updateConfig(RuntimeEnvironment.getApplication());
		waitFor(() -> stored[0]);
	}

	/** The next intent that the app started towards WeChat, or null. */
	protected static Intent nextToWeChat() {
		Intent intent;
		// Consumes every started intent it passes over, so one call clears the queue up to and
		// including the first WeChat intent.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if ("com.tencent.mm".equals(intent.getPackage())) {
				return intent;
			}
		}
		return null;
	}

	/** Runs the view's animation to its end, as the frames that Android draws would. */
	protected static void endAnimation(View view) {
		Animation animation = view.getAnimation();
		if (animation == null) {
			return; // already drawn to its end
		}
		Transformation t = new Transformation();
		// The first call starts the animation at the current time and the second lands past its
		// duration, so it reaches its final state and finishes.
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis() + animation.computeDurationHint(), t);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void installPackage(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		// The version name is simply the version code as text.
		info.versionName = "" + versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
