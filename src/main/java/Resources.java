/*
 * Loads fonts, a language code and string bundles from resources, and serves strings by packed id.
 * loadFontsAndLanguage must run first, because bundle paths embed the language it sets. In text
 * passed to wrapText, '|' marks an optional hyphenation point, and a backslash makes the next
 * character plain text.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Resources {

	private static String[] bundleNames = { "MAIN", "POINTER",
			"Z_HG_ADDITIONAL" };
	private static byte[] bundleFlags = { 1, 0, 1};
	private static boolean[] bundleLoaded = new boolean[bundleNames.length];
	private static String[][] bundles = new String[bundleNames.length][];
	private static String language = "";
	private static final char[] whitespaceChars = { 32, 160, 9 };
	private static final char[] breakChars = { 45, 46, 44, 47 };
	public static Font[] fonts;

	public static void loadFontsAndLanguage() {
		// Each slot starts as the default font, so slots the "f" resource does not set keep it, as
		// do all four if the read fails.
		fonts = new Font[4];

		for (int i = 0; i < 4; i++) {
			fonts[i] = Font.getDefaultFont();
		}

		DataInputStream readStream;

		try {
			//load fonts
			readStream = new DataInputStream(HG.instance.getClass()
					.getResourceAsStream("f"));

			short numFonts = readStream.readShort();

			for (int i = 0; i < numFonts; i++) {
				short fontType = readStream.readShort();

				int face = Font.FACE_SYSTEM;
				int style = Font.STYLE_PLAIN;
				int size = Font.SIZE_MEDIUM;

				// Bits pick the face (1 monospace, 4 proportional, else system), the size (16
				// small, 32 large, else medium) and the style (0x40 bold, 0x80 italic, 0x100
				// underlined); 0x41 gives a bold, medium monospace font.
				if ((fontType & 1) != 0) {
					face = Font.FACE_MONOSPACE;
				} else if ((fontType & 4) != 0) {
					face = Font.FACE_PROPORTIONAL;
				}

				if ((fontType & 16) != 0)
					size = Font.SIZE_SMALL;
				else if ((fontType & 32) != 0) {
					size = Font.SIZE_LARGE;
				}

				if ((fontType & 0x40) != 0) {
					style = Font.STYLE_BOLD;
				}

				if ((fontType & 0x80) != 0)
					style |= Font.STYLE_ITALIC;
				if ((fontType & 0x100) != 0) {
					style |= Font.STYLE_UNDERLINED;
				}

				fonts[i] = Font.getFont(face, style, size);
			}
		} catch (Exception e) {
		}

		//load language
		readStream = null;

		try {
			readStream = new DataInputStream(HG.instance.getClass()
					.getResourceAsStream("/ldf"));

			readStream.readByte();

			byte languageEncoding = readStream.readByte();
			byte[] utf8StringBytes;
			switch (languageEncoding) {
			case 1:
				// read returns one unsigned byte, so the code is 0 to 255 bytes long and is
				// decoded with the platform default encoding.
				utf8StringBytes = new byte[readStream.read()];
				readStream.read(utf8StringBytes);
				language = new String(utf8StringBytes);
				break;
			default:
				language = "EN";
			}
		} catch (Exception e) {
			// A missing resource or any read error falls back to "EN".
			language = "EN";
		} finally {
			try {
				readStream.close();
			} catch (Exception e) {
			}
		}

		ensureBundles();
	}

	// Ignores its arguments and always marks the main bundle as loaded.
	public static void markBundleLoaded(int bundle, boolean loaded) {
		bundleLoaded[0] = true;
	}

	private static int ensureBundles() {
		for (int i = 0; i < bundleNames.length; i++) {
			if (bundles[i] == null) {
				// Flag 1 always loads and flag 0 never does; other flags load only once marked in
				// bundleLoaded. A loaded bundle that is not flagged 1 and no longer marked is
				// dropped.
				if (bundleFlags[i] == 1 ||  (bundleFlags[i] != 0 && bundleLoaded[i])) {
					loadBundle(i);
				}
			} else if (bundleFlags[i] != 1 &&  !bundleLoaded[i]) {
				bundles[i] = null;
			}
		}

		return 0;
	}

	public static String getString(int stringId) {
		try {
			// The low 16 bits give the string index and bits 16 to 23 give the bundle, so
			// 0x00020005 is string 5 of bundle 2; bundles flagged 3 load on first use.
			int bundleIdx = stringId & 0xFFFF;
			int tableIdx = stringId >> 16 & 0xFF;
			if ((bundles[tableIdx] == null)
					&& (bundleFlags[tableIdx] == 3)) {
				loadBundle(tableIdx);
			}
			return bundles[tableIdx][bundleIdx];
		} catch (Exception e) {
		}
		// Any failure, such as a bad index or an unloaded bundle, yields an empty string.
		return "";
	}

	private static int loadBundle(int bundle) {
		DataInputStream readStream = null;
		// With language "EN", bundle 0 resolves to "/EN.MAIN.lng".
		String path = "/" + language + "." + bundleNames[bundle] + "."
				+ "lng";
		try {
			readStream = new DataInputStream(HG.instance.getClass()
					.getResourceAsStream(path));

			readStream.readShort();
			readStream.readByte();
			short numStrings = readStream.readShort();
			readStream.readInt();
			
			// The array is stored before reading, so a read error leaves its remaining entries
			// null.
			bundles[bundle] = new String[numStrings];
			for (int i = 0; i < numStrings; i++) {
				bundles[bundle][i] = readStream.readUTF();
			}
		} catch (Exception e) {
		} finally {
			try {
				readStream.close();
			} catch (Exception e) {
			}
		}

		return 0;
	}

	public static Vector wrapText(String text, Font font, int maxWidth,
			int[] lineWidths) {
		/*
		 * Returns a Vector of Strings holding the text wrapped to the given
		 * line widths.
		 */
		char[] srcArray = text.toCharArray();

		int srcFirstWidth = 0;

		int wordWidth = 0;
		int lineWidth = 0;

		int workingWidth = lineWidth(0, maxWidth, lineWidths);

		boolean skipEscapeChars = false;
		boolean wordBreakNeeded = false;
		boolean isSeperator = false;
		boolean newlineNeeded = false;

		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();

		int srcIdx;
		char curChar;

		for (srcIdx = 0; srcIdx < srcArray.length; srcIdx++) {
			if (skipEscapeChars) {
				skipEscapeChars = false;
			} else {
				switch (srcArray[srcIdx]) {
				case '\\':
					// The next character skips this switch, so it is added as plain text even if
					// it is '\n', '|' or a backslash.
					skipEscapeChars = true;
					continue;
				case '\n':
					line = line.append(word);
					lines.addElement(line.toString());

					workingWidth = lineWidth(lines.size(), maxWidth, lineWidths);

					line = line.delete(0, line.length());
					word = word.delete(0, word.length());

					lineWidth = 0;
					wordWidth = 0;

					wordBreakNeeded = newlineNeeded = isSeperator = false;
					continue;
				case '|':
					// A '|' moves the word to the line if it still fits with a hyphen. If it does
					// not, and an earlier '|' was taken on this line, the line ends with '-' and
					// the '|' is read again.
					int width = font.charWidth('-');

					if (word.length() > 0) {
						if (lineWidth + wordWidth + width <= workingWidth) {
							line = line.append(word);
							lineWidth += wordWidth;
							word = word.delete(0, word.length());
							wordWidth = 0;
							isSeperator = true;
						} else if (isSeperator) {
							line = line.append('-');
							lines.addElement(line.toString());

							workingWidth = lineWidth(lines.size(), maxWidth,
									lineWidths);

							line = line.delete(0, line.length());

							lineWidth = 0;

							isSeperator = false;
							// Handle this '|' again on the new line.
							srcIdx--;
							continue;
						}
					}
					continue;
				default:
					// These flags take effect after the character is appended: the word, ending in
					// this character, then moves onto the line.
					for (int j = 0; j < whitespaceChars.length; j++) {
						if (srcArray[srcIdx] == whitespaceChars[j]) {
							wordBreakNeeded = true;
							break;
						}
					}

					for (int j = 0; j < breakChars.length; j++) {
						if (srcArray[srcIdx] == breakChars[j]) {
							newlineNeeded = true;
							break;
						}
					}
					break;
				}
			}

			curChar = srcArray[srcIdx];
			srcFirstWidth = font.charWidth(curChar);

			if (lineWidth + wordWidth + srcFirstWidth > workingWidth) {
				// A whitespace character that overflows ends the line and is dropped rather than
				// carried to the next line.
				if (wordBreakNeeded) {
					line = line.append(word);
					lines.addElement(line.toString());

					workingWidth = lineWidth(lines.size(), maxWidth, lineWidths);

					line = line.delete(0, line.length());

					word = word.delete(0, word.length());
					wordWidth = lineWidth = 0;

					wordBreakNeeded = newlineNeeded = isSeperator = false;
					continue;
				}
				if ((!isSeperator)
						|| ((newlineNeeded) && (word.length() <= 0))) {
					// If the word plus this character fits on a fresh line, only the line is
					// emitted. Otherwise the line and the word are each emitted, so a word wider
					// than a line is cut here.
					if (wordWidth + srcFirstWidth <= workingWidth) {
						lines.addElement(line.toString());

						workingWidth = lineWidth(lines.size(), maxWidth,
								lineWidths);

						line = line.delete(0, line.length());

						lineWidth = 0;
					} else {
						if (line.length() > 0) {
							lines.addElement(line.toString());

							workingWidth = lineWidth(lines.size(), maxWidth,
									lineWidths);

							line = line.delete(0, line.length());

							lineWidth = 0;
						}
						if (word.length() > 0) {
							line = line.append(word);
							lines.addElement(line.toString());

							workingWidth = lineWidth(lines.size(), maxWidth,
									lineWidths);

							line = line.delete(0, line.length());

							word = word.delete(0, word.length());
							lineWidth = 0;

							wordWidth = 0;
						}
					}
				} else {
					line = line.append('-');
					lines.addElement(line.toString());

					workingWidth = lineWidth(lines.size(), maxWidth, lineWidths);

					line = line.delete(0, line.length());

					lineWidth = 0;

					isSeperator = false;
					// Handle this character again on the new line.
					srcIdx--;
					continue;
				}
			}

			word = word.append(srcArray[srcIdx]);
			wordWidth += font.charWidth(srcArray[srcIdx]);

			if ((newlineNeeded) || (wordBreakNeeded)) {
				line = line.append(word);
				lineWidth += wordWidth;

				word = word.delete(0, word.length());

				wordWidth = 0;
				wordBreakNeeded = newlineNeeded = isSeperator = false;
			}
		}
		// Whatever remains becomes the last line; empty text gives an empty Vector.
		if (line.length() + word.length() > 0) {
			lines.addElement(line.append(word).toString());
		}

		return lines;
	}

	public static String stripEscapes(String text) {
		// Text without '|' is returned unchanged. Scanning backwards, a backslash before '|' is
		// removed and the '|' kept, while a bare '|' is removed, so a|b\|c becomes ab|c.
		if (text != null && text.indexOf('|') != -1) {
			StringBuffer strippedText = new StringBuffer(text);

			for (int i = strippedText.length(); --i >= 0;)
				switch (strippedText.charAt(i)) {
				case '|':
					if ((i > 0) && (strippedText.charAt(i - 1) == '\\')) {
						strippedText = strippedText.deleteCharAt(--i);
					} else {
						strippedText = strippedText.deleteCharAt(i);
					}
				default:
				}

			text = strippedText.toString();
		}
		return text;
	}

	private static int lineWidth(int lineNum, int maxWidth, int[] lineWidths) {
		if ((lineWidths != null) && (lineNum < lineWidths.length)) {
			return lineWidths[lineNum];
		}
		return maxWidth;
	}

	public static int stringWidth(String text, Font font) {
		return font.stringWidth(text);
	}

	public static int getFontHeight(int tag) {
		// Needs fonts filled by loadFontsAndLanguage; tag must be 0 to 3.
		return fonts[tag].getHeight();
	}

	public static String replaceTokens(String line, Hashtable tokens) {
		// Each {name} is replaced by tokens.get(name), and unknown names stay as they are.
		// Scanning from the end means each replacement changes only text after the current '{', so
		// for non-nested tokens the positions up to '}' still match the original line used for
		// lookup. With a mapped to 1 and b to 22, "{a} {b}" becomes "1 22".
		if (line.indexOf('{') != -1) {
			StringBuffer lineBuffer = new StringBuffer(line);
			boolean stringChanged = false;

			for (int i = lineBuffer.length(); --i >= 0;)
				if (lineBuffer.charAt(i) == '{') {
					int len = lineBuffer.length();
					for (int j = i; j < len; j++) {
						if (lineBuffer.charAt(j) == '}') {
							String replaceString;

							if ((replaceString = (String) tokens.get(line
									.substring(i + 1, j))) != null) {
								stringChanged = true;
								lineBuffer = lineBuffer.delete(i, j + 1);
								lineBuffer = lineBuffer.insert(i, replaceString);
							}
							break;
						}
					}
				}
			if (stringChanged)
				line = lineBuffer.toString();
		}
		return line;
	}

}
