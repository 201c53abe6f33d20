/*
 * Assembles a styled string from text segments appended in order, each with its own character
 * style. build concatenates all segment texts, then puts each style over its segment's character
 * range.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class SpannableBuilder {
	static class Segment {
		Segment(String text, CharacterStyle style) {
			super();
			this.text = text;
			this.style = style;
			// Length is the segment's width in the built string, and build uses it to position the
			// span.
			this.length = 0;
			if (text != null)
				this.length = text.length();
		}

		int   length;
		String text;
		CharacterStyle style;
	}

	private final List<Segment> segments = new ArrayList<Segment>();
	/**
	 * Running start position of the next span, reset at the start of each build.
	 */
	private int offset = 0;

	public SpannableString build() {
		StringBuilder sb = new StringBuilder();
		offset = 0;
		for (Segment segment : segments) {
			sb.append(segment.text);
		}
		SpannableString ss = new SpannableString(sb.toString());
		for (Segment segment : segments) {
			// For example, append("ab") followed by appendStyled("cde", bold) gives "abcde" with
			// normal style over 0 to 2 and bold over 2 to 5.
			ss.setSpan(segment.style, offset, offset + segment.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			offset += segment.length;
		}
		return ss;
	}

	public SpannableBuilder append(String text) {
		// Plain text gets a normal StyleSpan, so every segment carries a span.
		Segment segment = new Segment(text, new StyleSpan(Typeface.NORMAL));
		segments.add(segment);
		return this;
	}

	public SpannableBuilder appendStyled(String text, CharacterStyle style) {
		Segment segment = new Segment(text, style);
		segments.add(segment);
		return this;
	}
}
