/*
 * Tests how RemoteManager turns a fetched JSON config into app settings, and how JsonHelper and
 * EncodeHelper decode the values it reads. Each test gets the shared manager from
 * RemoteManager.sharedManager() and feeds it config text through applyConfig. Each applied config
 * replaces the whole previous one, so keys left out of a later config fall back to their defaults.
 * The recommendation test also depends on installed packages and on the last shown id kept in
 * UserDefaults.
 */
package com.norromex.utility;

import static org.junit.Assert.*;

import com.norromex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends TestSupport {
	/** Defaults before any fetch, and the values a fetched config without those keys stores. */
	@Test
	public void defaultsBeforeAndAfterAFetch() throws Exception {
		RemoteManager rm = RemoteManager.sharedManager();
		// Before any config has been stored, the market is not marked as usable and the other
		// getters give their built-in defaults.
		assertFalse(rm.marketOK());
		assertEquals(RemoteManager.WALL_DIANLE, rm.wallMode());
		assertEquals(1, rm.inviteFriendLimits());
		assertEquals(50, rm.inviteFriendPrice());
		assertTrue(rm.earnFromAddingToWechat());
		assertEquals("示例公众号", rm.recommendWeixinID());

		applyConfig("{\"autoOpen\":\"yes\",\"inviteFriendPrice\":30.5,\"earnFromAddingToWechat\":true}");
		assertTrue(rm.marketOK());
		assertEquals(RemoteManager.WALL_NONE, rm.wallMode());
		assertFalse(rm.autoOpen()); // only the string "true" counts
		// A JSON boolean true still reads as false here, although the pre-fetch default for this
		// getter was true.
		assertFalse(rm.earnFromAddingToWechat());
		assertEquals(50, rm.inviteFriendPrice()); // not an Integer
		assertEquals("示例公众号", rm.recommendWeixinID());
		assertEquals("", rm.bindAppName());
	}

	/** The channel lists, bind app, module switches and free list. */
	@Test
	public void channelListsBindAppAndModules() throws Exception {
		RemoteManager rm = RemoteManager.sharedManager();
		applyConfig("{\"specialMarket\":[\"other\",\"default\"],\"verifying_1\":[\"default\"],\"freeList\":[\"a\",\"b\"],"
				+ "\"moduleEnable\":{\"on\":true,\"off\":false,\"text\":\"true\"},"
				+ "\"bindApp\":{\"scheme\":\"com.bind\",\"name\":\"绑定\",\"url\":\"http://127.0.0.1/b\",\"webview\":\"true\"}}");
		assertTrue(rm.specialMarket());
		assertFalse(rm.marketOK()); // this version's channel is under review
		assertTrue(rm.isFreeItem("b"));
		// Free item ids are matched case-sensitively.
		assertFalse(rm.isFreeItem("B"));
		assertTrue(rm.moduleEnable("on"));
		assertFalse(rm.moduleEnable("off"));
		assertFalse(rm.moduleEnable("text"));
		assertEquals("com.bind", rm.bindPackageName());
		assertEquals("绑定", rm.bindAppName());
		assertEquals("http://127.0.0.1/b", rm.bindAppLink());
		assertTrue(rm.bindIsWebview());

		applyConfig("{\"verifying_2\":[\"default\"]}");
		assertTrue(rm.marketOK());
		// The new config has no specialMarket list, so the flag set by the previous config is
		// gone.
		assertFalse(rm.specialMarket());

		// Text that is no JSON object stores nothing.
		boolean[] notified = { false };
		NotificationCenter.defaultCenter().addObserver(ConstBase.NC_REMOTE_MANAGER_UPDATED, (o, d) -> notified[0] = true);
		// The config endpoint now serves HTML, which JsonHelper cannot read as a JSON object.
		served.put("config", "<html>".getBytes());
		rm.updateConfig(RuntimeEnvironment.getApplication());
		// updateConfig is not awaited directly, so the test sleeps and then calls waitFor once
		// before it checks that no update notification was posted.
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(notified[0]);
		// marketOK is still true from the verifying_2 config, so a text that fails to parse leaves
		// the earlier config in place.
		assertTrue(rm.marketOK());
	}

	/** The first recommendation whose app isn't installed and that wasn't the last one shown. */
	@Test
	public void recommendationPicksTheFirstUsable() throws Exception {
		installPackage("com.installed", 1);
		UserDefaults.standardUserDefaults().setObject(RemoteManager.KEY_LAST_RECOMMAND, "shown");
		String entry = "{\"id\":\"%s\",\"scheme\":\"%s\",\"image\":\"i%s\",\"url\":\"u%s\",\"webview\":\"true\"}";
		// Entry "one" is skipped because its app is installed. "shown" is skipped because it was
		// the last one shown. "partial" is skipped because it has no image or url. "four" is
		// therefore picked, and "five" is never reached.
		applyConfig("{\"recommends\":[" + String.format(entry, "one", "com.installed", 1, 1) + ","
				+ String.format(entry, "shown", "com.a", 2, 2) + "," + "{\"id\":\"partial\",\"scheme\":\"com.b\"},"
				+ String.format(entry, "four", "com.c", 4, 4) + "," + String.format(entry, "five", "com.d", 5, 5) + "]}");
		RemoteManager rm = RemoteManager.sharedManager();
		assertEquals("four", rm.recommandID());
		assertEquals("i4", rm.recommandImageUrl());
		assertEquals("u4", rm.recommandUrl());
		// The picked entry has no fallback or inner-webview keys, so these give "" and false.
		assertEquals("", rm.recommandUrlFallback());
		assertTrue(rm.recommandIsWebview());
		assertFalse(rm.recommandWebviewIsInner());
		rm.clearRecommandID();
		// After clearRecommandID, the recommendation getters give empty strings.
		assertEquals("", rm.recommandUrl());
	}

	/** JsonHelper gives the types that EncodeHelper's decoders test for. */
	@Test
	public void jsonAndEncodeHelperTypes() {
		// The "big" value is past the int range, and "m" nests an array holding a number, a string
		// and an object.
		Map<String, Object> map = JsonHelper.toMap("{\"i\":3,\"d\":1.5,\"big\":12345678901,\"b\":true,\"s\":\"x\",\"n\":null,"
				+ "\"m\":{\"k\":[1,\"two\",{\"z\":false}]}}");
		assertEquals(3, EncodeHelper.decodeInt(map, "i", 0));
		assertEquals(7, EncodeHelper.decodeInt(map, "d", 7));
		assertEquals(1.5, EncodeHelper.decodeDouble(map, "d", 0), 0);
		// decodeDouble widens an Integer: 3 becomes 3.0. It also accepts the past-int value on the
		// next line.
		assertEquals(3.0, EncodeHelper.decodeDouble(map, "i", 0), 0);
		assertEquals(12345678901.0, EncodeHelper.decodeDouble(map, "big", 0), 0);
		assertTrue(EncodeHelper.decodeBoolean(map, "b", false));
		assertEquals("x", EncodeHelper.decodeString(map, "s"));
		// decodeString does not turn a number into text. It gives null.
		assertNull(EncodeHelper.decodeString(map, "i"));
		assertNull(map.get("n"));
		// Nested objects decode as Maps and arrays as Lists, and each element keeps its JSON type.
		List<?> list = EncodeHelper.decodeList(EncodeHelper.decodeMap(map, "m"), "k");
		assertEquals(1, list.get(0));
		assertEquals("two", list.get(1));
		assertEquals(false, ((Map<?, ?>) list.get(2)).get("z"));
		// Empty text and a top-level array both yield null, not an empty map.
		assertNull(JsonHelper.toMap(""));
		assertNull(JsonHelper.toMap("[1,2]"));

		Map<String, Object> out = new HashMap<>();
		// A Date is stored as seconds in a double: 1500 ms becomes 1.5. The Long and the null are
		// not stored at all, so the map holds one entry.
		EncodeHelper.encode(out, "date", new Date(1500));
		EncodeHelper.encode(out, "long", 5L);
		EncodeHelper.encode(out, "none", null);
		assertEquals(1.5, out.get("date"));
		assertEquals(1, out.size());
		// decodeDate reverses the conversion: 1.5 seconds becomes 1500 ms.
		assertEquals(1500, EncodeHelper.decodeDate(out, "date").getTime());
	}
}
