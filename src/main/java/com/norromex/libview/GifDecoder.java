/*
 * Parses a whole GIF once, in setGifImage, into a linked list of frames. Each frame keeps only its
 * byte offset, timing and disposal data. The pixel data stays in _data and is LZW-decoded again
 * each time a frame is drawn. next() moves the shared _current pointer and redraws into the screen
 * buffer _image, applying the previous frame's disposal first. getCurrentBitmap wraps that buffer
 * in a Bitmap that stays cached until the next draw. The public methods are synchronized because
 * they all share _pos, _image and _saved.
 */
package com.norromex.libview;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Decodes GIF87a / GIF89a data into GifFrames chained through nextFrame, and composes the logical
 * screen as it looks at the current frame.
 */
public class GifDecoder {
	/**
	 * GIF LZW codes are at most 12 bits wide, so every table holds 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private byte[] _data;
	/**
	 * Read cursor into _data. u8, u16, readColorTable and skipBlocks all advance it, and
	 * readContents and draw move it to frame offsets.
	 */
	private int _pos;
	private int _width, _height;
	/**
	 * Global colour table as opaque ARGB values, or null when the header has none. Frames without
	 * a local table fall back to it.
	 */
	private int[] _gct;
	private int _bgColor;
	private GifFrame _first;
	private GifFrame _current;
	private int[] _image;	// the screen at the current frame
	private int[] _saved;	// the screen before a frame that restores to previous
	/**
	 * Cached Bitmap of _image. It is cleared whenever new data is set or draw changes the buffer.
	 */
	private Bitmap _bitmap;

	public static boolean isGifImage(byte[] data) {
		return data != null && data.length >= 6 && data[0] == 'G' && data[1] == 'I'
				&& data[2] == 'F' && data[3] == '8' && (data[4] == '7' || data[4] == '9')
				&& data[5] == 'a';
	}

	/**
	 * Reads every frame of the data. Truncated data keeps the frames read before the cut.
	 */
	public synchronized void setGifImage(byte[] data) {
		_data = data;
		_first = _current = null;
		_bitmap = null;
		if (!isGifImage(data)) {
			return;
		}
		try {
			// Reading past the end of truncated data throws a RuntimeException, which ends parsing
			// here; _first and the frames already linked survive.
			readContents();
		} catch (RuntimeException e) {
		}
		_current = _first;
		if (_current != null) {
			// The buffer is sized once per image, and drawing frame 0 clears it.
			_image = new int[_width * _height];
			draw(_current);
		}
	}

	public synchronized GifFrame getCurrentFrame() {
		return _current;
	}

	// Moves to the following frame, after the last back to the first.
	public synchronized void next() {
		if (_current != null) {
			// When it wraps, the first frame has frameNo 0, so draw clears the screen and the loop
			// restarts from a blank canvas.
			_current = _current.nextFrame != null ? _current.nextFrame : _first;
			draw(_current);
		}
	}

	public synchronized Bitmap getCurrentBitmap() {
		if (_current == null) {
			return null;
		}
		if (_bitmap == null) {
			_bitmap = Bitmap.createBitmap(_image, _width, _height, Bitmap.Config.ARGB_8888);
		}
		return _bitmap;
	}

	private int u8() {
		return _data[_pos++] & 0xFF;
	}

	private int u16() {
		// Little-endian, low byte first: bytes 0x40 0x01 give 0x140, which is 320.
		return u8() | (u8() << 8);
	}

	private int[] readColorTable(int count) {
		int[] table = new int[count];
		for (int i = 0; i < count; i++) {
			// Each entry is three bytes, R, G and B, packed into an opaque ARGB int.
			table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	// Skips data sub-blocks up to and including the zero-length terminator.
	private void skipBlocks() {
		int size;
		while ((size = u8()) > 0) {
			_pos += size;
		}
	}

	private void readContents() {
		// Skips the six-byte signature already checked by isGifImage; the logical screen
		// descriptor follows.
		_pos = 6;
		_width = u16();
		_height = u16();
		int packed = u8();
		int bgIndex = u8();
		u8(); // pixel aspect ratio
		_gct = null;
		if ((packed & 0x80) != 0) {
			// The low three bits n give 2^(n+1) entries; n = 7 gives 2 << 7 = 256 colours.
			_gct = readColorTable(2 << (packed & 7));
		}
		// With no table, or an index past its end, the background is 0, which is fully
		// transparent.
		_bgColor = _gct != null && bgIndex < _gct.length ? _gct[bgIndex] : 0;

		// Graphic control values apply only to the next image descriptor and are reset after it.
		int dispose = 0, delay = 0, transIndex = 0;
		boolean transparency = false;
		GifFrame last = null;
		int frameNo = 0;
		while (_pos < _data.length) {
			int code = u8();
			if (code == 0x21) { // extension
				if (u8() == 0xF9) { // graphic control extension
					u8(); // block size
					int p = u8();
					dispose = (p >> 2) & 7;
					transparency = (p & 1) != 0;
					delay = u16() * 10; // hundredths of a second to ms
					transIndex = u8();
					u8(); // terminator
				} else {
					skipBlocks();
				}
			} else if (code == 0x2C) { // image descriptor
				GifFrame frame = new GifFrame(this, _pos, delay);
				frame.dispose = dispose;
				frame.transparency = transparency;
				frame.transIndex = transIndex;
				frame.frameNo = frameNo++;
				if (last != null) {
					// Record the frame before, whose disposal applies when this one is drawn.
					_pos = last.offset;
					// The previous frame's rectangle is read again from its descriptor, because
					// that is the area disposal 2 clears before this frame is drawn.
					frame.lrx = u16();
					frame.lry = u16();
					frame.lrw = u16();
					frame.lrh = u16();
					frame.lastDispose = last.dispose;
					// If the previous frame was transparent, its area clears to 0 instead of to
					// the background colour.
					frame.lastBgColor = last.transparency ? 0 : _bgColor;
					last.nextFrame = frame;
				} else {
					_first = frame;
				}
				last = frame;
				// draw reads the position and size at frame.offset, so offset + 8 lands on the
				// packed flags byte.
				_pos = frame.offset + 8;
				int p = u8();
				if ((p & 0x80) != 0) {
					// A local table is skipped here and only read when drawing, at 3 bytes per
					// entry.
					_pos += 3 * (2 << (p & 7));
				}
				u8(); // LZW minimum code size
				// Skips the LZW sub-blocks without decoding them.
				skipBlocks();
				dispose = delay = transIndex = 0;
				transparency = false;
			} else { // trailer
				break;
			}
		}
	}

	private void draw(GifFrame frame) {
		// Frame 0 starts from a transparent screen and drops any saved snapshot.
		if (frame.frameNo == 0) {
			Arrays.fill(_image, 0);
			_saved = null;
		} else if (frame.lastDispose == 2) { // restore to background
			// Clears the previous frame's rectangle, clipped to the screen: rows stop at _height,
			// and the width is capped at _width - lrx and never goes below zero.
			for (int y = frame.lry; y < Math.min(frame.lry + frame.lrh, _height); y++) {
				int start = y * _width + frame.lrx;
				Arrays.fill(_image, start, start + Math.max(0, Math.min(frame.lrw, _width - frame.lrx)),
						frame.lastBgColor);
			}
		} else if (frame.lastDispose == 3 && _saved != null) { // restore to previous
			// Disposal 3 puts back the snapshot taken before the previous frame painted.
			System.arraycopy(_saved, 0, _image, 0, _image.length);
		}
		if (frame.dispose == 3) {
			// Snapshots the screen before this frame paints, so the next frame can restore it.
			_saved = _image.clone();
		}
		// Drops the cached Bitmap so getCurrentBitmap rebuilds it from the new pixels.
		_bitmap = null;

		_pos = frame.offset;
		int ix = u16(), iy = u16(), iw = u16(), ih = u16();
		int p = u8();
		boolean interlace = (p & 0x40) != 0;
		int[] table = (p & 0x80) != 0 ? readColorTable(2 << (p & 7)) : _gct;
		// With neither a local nor a global table nothing can be painted, so only the disposal
		// above has taken effect.
		if (table == null) {
			return;
		}
		byte[] pixels = decodePixels(u8(), iw * ih);

		int pass = 0, step = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				// Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
				// every 2nd from 1.
				while (line >= ih) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += step;
			}
			int y = iy + row;
			// Rows below the screen are skipped here, and the inner loop stops at the right edge.
			if (y >= _height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < _width; x++) {
				int index = pixels[i * iw + x] & 0xFF;
				// A transparent index leaves the pixel already on the screen unchanged.
				if (frame.transparency && index == frame.transIndex) {
					continue;
				}
				// An index beyond a small table is ignored.
				if (index < table.length) {
					_image[y * _width + ix + x] = table[index];
				}
			}
		}
	}

	// LZW-decodes the image data sub-blocks at _pos into count colour indices.
	private byte[] decodePixels(int minCodeSize, int count) {
		byte[] out = new byte[count];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// Codes below clear are literal colour indices, clear and end take the next two values,
		// and new entries start at clear + 2. With minCodeSize 2: clear is 4, end is 5, the first
		// new code is 6, and codes start 3 bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int avail = clear + 2, codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1;
		int old = -1, first = 0, datum = 0, bits = 0, outPos = 0;
		int blockSize = 0;
		while (outPos < count) {
			// Fills the bit buffer byte by byte across sub-blocks. A zero-length block ends the
			// data early and returns what was decoded, with the rest of out left at 0.
			while (bits < codeSize) {
				if (blockSize == 0) {
					blockSize = u8();
					if (blockSize == 0) {
						return out;
					}
				}
				datum |= u8() << bits;
				bits += 8;
				blockSize--;
			}
			// Codes are taken from the low bits of the buffer first.
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			// The end code, or a code not yet defined, stops decoding.
			if (code == end || code > avail) {
				break;
			}
			// The first code after a clear is written out directly and sets both old and first.
			if (old == -1) {
				out[outPos++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code, top = 0;
			// A code equal to avail is the entry being defined right now; it expands to old's
			// string plus that string's own first byte.
			if (code == avail) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain and pushes the suffixes, so the stack holds the string in
			// reverse.
			while (code > end) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			// Adds old's string plus this string's first byte as a new entry. Once 4096 entries
			// exist, no more are added and the code width stays fixed.
			if (avail < MAX_CODES) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;
				// When avail reaches the next power of two, codes grow by one bit: with 3-bit
				// codes, mask 7 plus avail 8 gives mask 15.
				if ((avail & codeMask) == 0 && avail < MAX_CODES) {
					codeSize++;
					codeMask += avail;
				}
			}
			old = in;
			// Pops the stack so the string comes out in order, and never writes past count.
			while (top > 0 && outPos < count) {
				out[outPos++] = stack[--top];
			}
		}
		return out;
	}
}
