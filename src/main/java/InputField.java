import javax.microedition.lcdui.Canvas;

/** A text entry field fed with key codes: digits only (type 1) or text by multi-tap (types 2 and 3). */
public class InputField {
	private static final byte TYPE_PHONE = 1;

	/** The letters on each number key, 0 to 9, in the order repeated presses give them. */
	private static final String[] KEY_LETTERS = {" 0", ".,?!1", "abc2", "def3", "ghi4",
			"jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

	/** Presses of one key closer together than this cycle through its letters. */
	private static final long MULTI_TAP_TIMEOUT = 1000L;

	private byte type;
	private int maxLength;
	private StringBuffer text = new StringBuffer();

	private int pendingKey = 0;
	private int letterIndex;
	private long lastPressTime;

	public InputField(byte type, int maxLength) {
		this.type = type;
		this.maxLength = maxLength;
	}

	public void processKey(int keyCode) {
		long now = System.currentTimeMillis();
		if (keyCode == Canvas.KEY_STAR) {
			if (text.length() > 0) text.setLength(text.length() - 1);
			reset();
		} else if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
			reset();
		} else if (type == TYPE_PHONE) {
			if (text.length() < maxLength) text.append((char) keyCode);
		} else {
			String letters = KEY_LETTERS[keyCode - Canvas.KEY_NUM0];
			if (keyCode == pendingKey && now - lastPressTime < MULTI_TAP_TIMEOUT) {
				letterIndex = (letterIndex + 1) % letters.length();
				text.setCharAt(text.length() - 1, letters.charAt(letterIndex));
				lastPressTime = now;
			} else if (text.length() < maxLength) {
				letterIndex = 0;
				text.append(letters.charAt(0));
				pendingKey = keyCode;
				lastPressTime = now;
			} else {
				reset();
			}
		}
	}

	public String getText() {
		return text.toString();
	}

	/** Starts a new entry: the next key press adds a character. */
	public void reset() {
		pendingKey = 0;
	}

	public void clear() {
		text.setLength(0);
		reset();
	}
}
