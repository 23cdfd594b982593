import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
	// Static variables
	private static int[] digitBuffer = new int[33];
	/**
	 * Each glyph in the digit strip is 5 pixels wide, so digit d starts at x = d*5.
	 */
	private static int digitWidth = 5;

	// Load image
	public static Image loadImage(String resource)
	{
		// Load image
		try {
			return Image.createImage(resource);
		}
		catch (Exception e) {
		}
		return null;
	}

	// Draw image region
	public static void drawImageRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	// Draw text with outline
	public static void drawOutlinedText(Graphics g, String text, boolean a_true, int text_color, int outline_color, int x, int y, int anchor)
	{
		// Set font and clip
		g.setFont(GameConfig.font);
		// Resets the clip to the full screen so an earlier clip can't cut the outline.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		// Draw outline
		g.setColor(outline_color);
		// Four one-pixel offsets in the outline colour form the border, and the white text is
		// drawn over them.
		g.drawString(text, x+1, y, anchor);
		g.drawString(text, x-1, y, anchor);
		g.drawString(text, x, y+1, anchor);
		g.drawString(text, x, y-1, anchor);

		// Draw text
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor);
	}

	// Draw number to page.
	public final static void drawNumber(Graphics g, Image image, int value, int x, int y, boolean a_true, int max_digits, boolean b_true, boolean c_true, int anchor)
	{
		// Is negative number?
		boolean is_negative = value < 0;

		// The index of digit buffer
		int i = 0;

		// Get absolute value
		if (is_negative) value = -value;

		// Resolve the digits of the number
		while (value >= 10) {
			// Digits are stored least significant first, so 1234 fills the buffer as 4,3,2,1.
			digitBuffer[i++] = value % 10;
			value /= 10;
		}

		// The left digit of the number
		digitBuffer[i++] = value;

		// Number of digits to draw
		int length = i;

		// Max digits larger than zero?
		if (max_digits > 0) length = max_digits;	// Use max digits as number of digits

		// Adjust length of digits
		if (max_digits > i) length -= (max_digits - i);

		// Draw digits
		for (i = length - 1; i >= 0; i--) {
			// Anchor 20 is TOP|LEFT. Digits go left to right, most significant first.
			drawImageRegion(g, image, digitBuffer[i] * digitWidth, 0, digitWidth, image.getHeight(), 0, x, y, 20);
			x += digitWidth;
		}
	}

	// Load resource text file and return lines of the text file
	public static String[] loadLines(String res)
	{
		// Vector to store text lines
		Vector recordset = new Vector();

		// The whole string of text file
		String text = null;

		// Try to read resource text file
		try {
			// Read resource text file and return the whole string of text file
			text = readResourceText(res);
			
			// The StringBuffer for storing characters
			StringBuffer chars = new StringBuffer();

			// Scan entire string
			for (int i = 0; i < text.length(); i++) {
				// Only '\r' separates lines here, because readResourceText already turned every
				// line break into a single '\r'.
				if (text.charAt(i) == '\r') {
					recordset.addElement(chars.toString());
					chars.delete(0, chars.length());
				}
				else chars.append(text.charAt(i));
			} 
			// Text after the last break still becomes a line, but a trailing break adds no empty
			// line.
			if (chars.length() > 0) recordset.addElement(chars.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Lines of text
		String lines[] = new String[recordset.size()];

		// Copy line to array
		recordset.copyInto(lines);
		return lines;
	}

	// Read resource text file
	private static String readResourceText(String res)
	{
		// Resource text file hasn't been read
		String text = "";

		// Try to open resource text file and read text lines
		InputStream stream = null;
		// The name is resolved through the String class, so a name without a leading '/' is looked
		// up relative to that class's package. A missing resource yields an empty string.
		if ((stream = res.getClass().getResourceAsStream(res)) != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b, prev_code = -1;
			try {
				while ((b = stream.read()) != -1) {
				    // Any run of CR and LF bytes collapses into one '\r', so blank lines are
				    // dropped. Doing this on raw bytes works because these values never occur
				    // inside multibyte UTF-8 sequences.
				    if (b == '\r' || b == '\n') {
				        if (prev_code != '\r') {
				            bos.write('\r');
				            prev_code = '\r';
				        }
				    } else {
				        bos.write(b);
				        prev_code = -1;
				    }
				}
				byte[] data = bos.toByteArray();
				text = new String(data, "UTF-8");
				stream.close(); stream = null;
				bos.close(); bos = null; data = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	// Wrap text; '|' forces a line break
	public static String[] wrapText(Font f, String text, char separator, int max_width)
	{
		// The StringBuffer for storing characters
		StringBuffer chars = new StringBuffer();

		// Vector to store string
		Vector texts = new Vector();

		// Scan entire string
		for (int i = 0; i < text.length(); i++) {
			// Breaks before the character that would overflow max_width. A '|' also breaks and is
			// dropped. The result always ends with the remainder, which may be empty.
			if (f.stringWidth(chars.toString()+text.charAt(i)) > max_width || 
				text.charAt(i) == '|')
			{
				texts.addElement(chars.toString());
				chars.delete(0, chars.toString().length());
				if (text.charAt(i) != '|') chars.append(text.charAt(i));	// Ignore separator
			}
			else chars.append(text.charAt(i));
		}
		texts.addElement(chars.toString());

		String[] lines = new String[texts.size()];
		texts.copyInto(lines);
		return lines;
	}
}
