/*
 * Tests the libview widgets: GifDecoder against a four-frame GIF built in memory with ImageIO,
 * GifView playback under GifViewManager, CustomHorizontalListView's rows and focus, and
 * RatioLinearLayout's sizing. frame writes one GIF frame by editing the writer's native metadata,
 * gif assembles the sequence, and px reads the decoder's composed bitmap. Each decoder assertion
 * depends on the frames before it, so frame order and disposal settings in gif must stay in step
 * with the checks.
 */
package com.norromex.libview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norromex.TestSupport;
import com.norromex.utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest extends TestSupport {
	/**
	 * Shared eight-entry palette: a palette index i in any frame stands for RGB[i], which the
	 * tests compare against decoded pixels.
	 */
	static final int[] RGB = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0x000000 };

	/** Writes one frame of palette indices with ImageIO's GIF writer. */
	static void frame(ImageWriter writer, int x, int y, int w, int h, int[] pixels, int delayCs, boolean interlace,
			int transparent, String disposal) throws Exception {
		// Each palette entry is split into its red, green and blue bytes for the IndexColorModel.
		byte[] r = new byte[8], g = new byte[8], b = new byte[8];
		for (int i = 0; i < 8; i++) {
			r[i] = (byte) (RGB[i] >> 16);
			g[i] = (byte) (RGB[i] >> 8);
			b[i] = (byte) RGB[i];
		}
		// A 3-bit indexed image with eight entries, so pixels hold palette indices rather than
		// colours.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(3, 8, r, g, b));
		image.getRaster().setPixels(0, 0, w, h, pixels);
		ImageWriteParam param = writer.getDefaultWriteParam();
		// The GIF writer maps progressive mode to the interlaced flag, so MODE_DEFAULT produces an
		// interlaced frame.
		param.setProgressiveMode(interlace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
		String format = meta.getNativeMetadataFormatName();
		IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
		IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
		// GIF delays are in hundredths of a second, so 10 here becomes the decoder's 100 ms.
		gce.setAttribute("delayTime", "" + delayCs);
		gce.setAttribute("transparentColorFlag", transparent >= 0 ? "TRUE" : "FALSE");
		// The index attribute needs a valid value even when the flag is off, so -1 becomes 0.
		gce.setAttribute("transparentColorIndex", "" + Math.max(transparent, 0));
		gce.setAttribute("disposalMethod", disposal);
		// The frame's position on the 8x8 screen is set in the image descriptor, and setFromTree
		// writes the edited tree back before the frame is written.
		IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
		desc.setAttribute("imageLeftPosition", "" + x);
		desc.setAttribute("imageTopPosition", "" + y);
		meta.setFromTree(format, root);
		writer.writeToSequence(new IIOImage(image, null, meta), param);
	}

	/**
	 * An 8x8 GIF: all red; each row its own colour, interlaced; a 4x4 white square at (2,2) whose
	 * corner is transparent, restored to background after; one yellow pixel at (7,7).
	 */
	static byte[] gif() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		// rows[i] = i / 8 gives every pixel its row's index, e.g. pixel 20 is row 2 and so colour
		// index 2; the square uses index 3 except its corner, index 7, which the third frame marks
		// transparent.
		int[] rows = new int[64], square = new int[16];
		for (int i = 0; i < 64; i++) rows[i] = i / 8;
		java.util.Arrays.fill(square, 3);
		square[0] = 7;
		// new int[64] is all zeros, so the first frame is index 0 everywhere.
		frame(writer, 0, 0, 8, 8, new int[64], 10, false, -1, "none");
		frame(writer, 0, 0, 8, 8, rows, 20, true, -1, "none");
		frame(writer, 2, 2, 4, 4, square, 30, false, 7, "restoreToBackgroundColor");
		frame(writer, 7, 7, 1, 1, new int[] { 4 }, 40, false, -1, "none");
		writer.endWriteSequence();
		stream.close();
		return out.toByteArray();
	}

	static int px(GifDecoder d, int x, int y) {
		return d.getCurrentBitmap().getPixel(x, y);
	}

	/** J22's decoder: frames, delays, colour tables, interlacing, transparency and disposal, in order. */
	@Test
	public void decoderComposesEachFrame() throws Exception {
		byte[] data = gif();
		assertTrue(GifDecoder.isGifImage(data));
		assertFalse(GifDecoder.isGifImage("PNG89a".getBytes()));
		GifDecoder d = new GifDecoder();
		d.setGifImage(data);
		// Frame delays come back in milliseconds, ten times the centiseconds written.
		assertEquals(100, d.getCurrentFrame().delay);
		assertEquals(0xFFFF0000, px(d, 5, 5));

		d.next();
		assertEquals(200, d.getCurrentFrame().delay);
		// The test expects the frame's descriptor flags byte at offset + 8, with 0x40 as the
		// interlace bit.
		assertTrue((data[d.getCurrentFrame().offset + 8] & 0x40) != 0); // interlaced
		for (int row = 0; row < 8; row++)
			assertEquals(0xFF000000 | RGB[row], px(d, 4, row));

		d.next();
		assertEquals(300, d.getCurrentFrame().delay);
		// The transparent corner lets the previous frame's row 2 show through.
		assertEquals(0xFF0000FF, px(d, 2, 2)); // transparent: row 2's blue shows through
		assertEquals(0xFFFFFFFF, px(d, 3, 3));

		d.next();
		assertEquals(400, d.getCurrentFrame().delay);
		// Restore-to-background clears the square to 0, while (0,0) keeps row 0's colour from the
		// second frame.
		assertEquals(0, px(d, 3, 3)); // the square went back to background
		assertEquals(0xFFFFFF00, px(d, 7, 7));
		assertEquals(0xFFFF0000, px(d, 0, 0));

		// After the last frame next() wraps to the first, which repaints everything red.
		d.next();
		assertEquals(100, d.getCurrentFrame().delay);
		assertEquals(0xFFFF0000, px(d, 3, 3));

		// A header with no image block leaves no frame and no bitmap, replacing the previous
		// image's state.
		d.setGifImage(new byte[] { 'G', 'I', 'F', '8', '9', 'a', 8, 0, 8, 0, 0, 0, 0, 0x3B });
		assertNull(d.getCurrentFrame());
		assertNull(d.getCurrentBitmap());
	}

	static Bitmap shown(GifView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** J22: frames show in turn once the manager plays; a paused view keeps its frame; a still image shows once; undecodable data shows blank. */
	@Test
	public void gifViewAnimatesPausesAndResumes() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout box = new LinearLayout(activity);
		GifView view = new GifView(activity), still = new GifView(activity);
		box.addView(view);
		box.addView(still);
		activity.setContentView(box);
		view.setGifImage(gif());
		// GifView frames advance only after the shared manager is told to play.
		GifViewManager.sharedManager(activity).play();
		waitFor(() -> shown(view) != null);
		Bitmap first = shown(view);
		waitFor(() -> shown(view) != first);

		// The 100 ms sleep and idle let any frame already in flight land before the paused frame
		// is taken; 700 ms is longer than the longest 400 ms delay, so an unpaused view would have
		// moved on.
		view.pauseAnimation();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap paused = shown(view);
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(paused, shown(view));
		view.playAnimation();
		waitFor(() -> shown(view) != paused);

		Bitmap png = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		// PNG data is shown once as a still image at its own 20 px width.
		still.setGifImage(out.toByteArray());
		waitFor(() -> shown(still) != null);
		assertEquals(20, shown(still).getWidth());

		// A 65535x65535 screen is too large to decode: it shows blank and the view takes new data.
		still.setGifImage(new byte[] { 'G', 'I', 'F', '8', '9', 'a', -1, -1, -1, -1, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 0, 0x3B });
		waitFor(() -> shown(still) != null);
		// The undecodable data replaces the PNG with a 10 px wide blank bitmap, and the view still
		// accepts new data afterwards.
		assertEquals(10, shown(still).getWidth());
		still.setGifImage(out.toByteArray());
		waitFor(() -> shown(still) != null);
		assertEquals(20, shown(still).getWidth());
	}

	/**
	 * Builds a new 60x40 TextView per item, ignoring convertView, so every rebuild creates fresh
	 * cells.
	 */
	static class Cells extends ArrayAdapter<String> {
		Cells(Activity a, List<String> items) {
			super(a, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = new TextView(getContext());
			cell.setText(getItem(position));
			cell.setLayoutParams(new LinearLayout.LayoutParams(60, 40));
			return cell;
		}
	}

	/**
	 * Initializes the view's animation for a 60x40 child in a 200x50 parent, samples it at time 0
	 * and well past its end, and returns the final horizontal translation.
	 */
	static float translateX(View view) {
		Animation animation = view.getAnimation();
		animation.initialize(60, 40, 200, 50);
		Transformation t = new Transformation();
		animation.getTransformation(0, t);
		animation.getTransformation(10000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** J23: one row of the adapter's views, rebuilt on changes or a new adapter; focus moves the highlight and scrolls. */
	@Test
	public void horizontalListShowsAndFocuses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CustomHorizontalListView list = new CustomHorizontalListView(activity, null);
		CustomHorizontalListView plain = new CustomHorizontalListView(activity, null);
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(list, new LinearLayout.LayoutParams(200, 50));
		box.addView(plain, new LinearLayout.LayoutParams(200, 50));
		activity.setContentView(box);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < 10; i++) items.add("" + i);
		Cells cells = new Cells(activity, items);
		// Only list gets a focus bitmap, sized like a cell; plain has none.
		list.setFocusBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		list.setAdapter(cells);
		plain.setAdapter(new Cells(activity, new ArrayList<>(items)));
		LinearLayout area = list.findViewById(R.id.btnArea);
		assertEquals(10, area.getChildCount());
		// ArrayAdapter.add notifies observers, and the list rebuilds its row to 11 cells.
		cells.add("10");
		assertEquals(11, area.getChildCount());
		assertEquals("10", ((TextView) area.getChildAt(10)).getText());
		shadowOf(Looper.getMainLooper()).idle();

		list.setFocusIndex(8);
		assertEquals(8, list.getFocusIndex());
		// Focus on index 8 animates the highlight to 8 * 60 - 1 = 479 px, one pixel before cell
		// 8's left edge, and ending the animation leaves the list scrolled to 400.
		assertEquals(8 * 60 - 1, translateX(list.findViewById(R.id.btnHighlight)), 0.01);
		endAnimation(list);
		assertEquals(400, list.getScrollX());

		plain.setFocusIndex(3); // no focus image: nothing moves
		// Without a focus image setFocusIndex does nothing, so the index stays -1 and the
		// highlight gets no animation.
		assertEquals(-1, plain.getFocusIndex());
		assertNull(plain.findViewById(R.id.btnHighlight).getAnimation());

		plain.setAdapter(new Cells(activity, new ArrayList<>(items.subList(0, 3)))); // replaces the rows
		assertEquals(3, ((LinearLayout) plain.findViewById(R.id.btnArea)).getChildCount());
	}

	/** J24: the ratio holds from the constructor and from layout attributes. */
	@Test
	public void ratioLayoutKeepsItsRatio() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Height follows width: an exact 320 px width at 16:9 gives 320 * 9 / 16 = 180 px.
		RatioLinearLayout byHeight = new RatioLinearLayout(activity, 16, 9, true);
		byHeight.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		assertEquals(180, byHeight.getMeasuredHeight());

		// acalcheight 0 makes width follow height: an exact 300 px height at 4:3 gives 300 * 4 / 3
		// = 400 px.
		RatioLinearLayout byWidth = new RatioLinearLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.awidth, "4").addAttribute(R.attr.aheight, "3").addAttribute(R.attr.acalcheight, "0").build());
		byWidth.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		assertEquals(400, byWidth.getMeasuredWidth());
		assertEquals(300, byWidth.getMeasuredHeight());
	}
}
