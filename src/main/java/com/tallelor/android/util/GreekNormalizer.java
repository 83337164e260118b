/*
 * Folds text into a comparable form: letters become uppercase, the listed accented and diaeresis
 * Greek capitals become plain capitals, digits are kept, and each run of whitespace or other
 * characters becomes one space, with none at the start or end. getInstance lazily creates one
 * shared instance.
 */
package com.tallelor.android.util;

import java.util.HashMap;
import java.util.Map;

public class GreekNormalizer {
	
	private final Map<Character,Character> map;
	private static final char SPACE = ' ';
	
	private static GreekNormalizer instance;
	public static GreekNormalizer getInstance(){
		if (instance == null) instance = new GreekNormalizer();
		return instance;
	}
	
	public GreekNormalizer() {
		map = new HashMap<Character, Character>();
		map.put('\u0386', '\u0391'); // Ά => Α
		map.put('\u0388', '\u0395'); // Έ => Ε
		map.put('\u0389', '\u0397'); // Ή => Η
		map.put('\u038A', '\u0399'); // Ί => Ι
		map.put('\u03AA', '\u0399'); // Ϊ => Ι
		map.put('\u0390', '\u0399'); // ΐ => Ι
		map.put('\u038C', '\u039F'); // Ό => Ο
		map.put('\u038E', '\u03A5'); // Ύ => Υ
		map.put('\u03AB', '\u03A5'); // Ϋ => Υ
		map.put('\u03B0', '\u03A5'); // ΰ => Υ
		map.put('\u038F', '\u03A9'); // Ώ => Ω
	}

	public String normalize(String s) {
		int length = s.length();
		StringBuilder o = new StringBuilder(length);
		
		// l is the last appended character; starting it as a space drops leading separators.
		char c, l = SPACE;
		for(int index = 0; index < length; index++) {
			c = s.charAt(index);
			if (Character.isWhitespace(c)) {
				if (!Character.isWhitespace(l)) o.append(l = SPACE);
			} else if (Character.isLetter(c)) {
				if (Character.isLowerCase(c)) {
					c = Character.toUpperCase(c);
				}
				o.append(l = normalize(c));
			} else if (Character.isDigit(c)) {
				o.append(l = c);
			} else {
				if (l != SPACE) o.append(l = SPACE);
			}
		}
		// remove trailing space
		if (l == SPACE && o.length() > 0) {
			o.deleteCharAt(o.length() - 1);
		}
		
		Log.d(this, "GreekNormalizer.normalize: " + s + " => " + o);
		return o.toString();
	}
	
	protected char normalize(char c) {
		Character d = map.get(c);
		if (d != null) return d;
		return c;
	}
	
}
