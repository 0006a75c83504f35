/*
 * Turns a name into upper-case tokens. Each character pinyin4j can spell gives its first toneless
 * reading, with ü written as V. A run of other letters or digits becomes one word, and anything
 * else only ends the current word. Tokens are joined with sep; mode is not read.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** The pinyin of a name, for sorting and for T9 matching. */
public class PinyinUtil {
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public PinyinUtil() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * One upper-case syllable per Chinese character and one word per run of Latin letters or
	 * digits, joined with sep.
	 */
	public String getPinyin(String name, String sep, int mode) throws Exception {
		StringBuilder out = new StringBuilder();
		StringBuilder word = new StringBuilder();
		for (char ch : name.toCharArray()) {
			// Only characters above 0x7f go to pinyin4j; ASCII letters and digits go straight into
			// the current word.
			String[] syllables = ch > 0x7f ? PinyinHelper.toHanyuPinyinStringArray(ch, format) : null;
			if (Character.isLetterOrDigit(ch) && syllables == null) {
				word.append(Character.toUpperCase(ch));
				continue;
			}
			// A Chinese character or a separator such as a space closes the pending word first, so
			// "A李B" with sep " " gives "A LI B".
			append(out, word, sep);
			if (syllables != null && syllables.length > 0) {
				append(out, new StringBuilder(syllables[0]), sep);
			}
		}
		append(out, word, sep);
		// A name with nothing convertible, such as "" or "--", throws instead of returning an
		// empty string.
		if (out.length() == 0) {
			throw new IllegalArgumentException("no pinyin for " + name);
		}
		return out.toString();
	}

	/**
	 * Moves word onto out, with sep first unless out is still empty, then empties word for reuse;
	 * an empty word adds nothing, so separators never double.
	 */
	private static void append(StringBuilder out, StringBuilder word, String sep) {
		if (word.length() > 0) {
			if (out.length() > 0) {
				out.append(sep);
			}
			out.append(word);
			word.setLength(0);
		}
	}
}
