package unnamed;

import java.util.ArrayList;

/**
 *
 * Splits strings into parts.
 *
 */
public class StringSplitter {
	/**
	 * Splits the input string using the given character.
	 *
	 * @param regex The separator character.
	 * @param text The string text input.
	 * @return The split text input.
	 */
	public static String[] split (
			char regex,
			String text ) {
		// 99999999 acts as no limit on the number of parts.
		return splitInternal (
				Character.toString ( regex ), text, 99999999, false );
	}

	/**
	 * Splits the input string using the given separator string.
	 *
	 * @param regex The separator string.
	 * @param text The string text input.
	 * @return The split text input.
	 */
	public static String[] split (
			String regex,
			String text ) {
		return splitInternal (
				regex, text, 99999999, false );
	}

	/**
	 * Internal method that splits a string based on parameters.
	 *
	 * @param regex The literal separator to split on.
	 * @param text The text to split.
	 * @param maxParts The maximum number of parts to split into.
	 * @param trim Whether or not to trim after splits.
	 * @return The parts.
	 */
	private static String[] splitInternal (
			String regex,
			String text,
			int maxParts,
			boolean trim ) {
		// The separator is matched literally with indexOf, not as a regex. Null text gives null
		// and an empty separator gives the whole text as one part.
		if ( text == null ) {
			return null;
		}

		// if there is no separator
		if ( regex.equals ( "" ) ) {
			return new String[] { text };
		}

		ArrayList parts =
				new ArrayList ();

		int index;

		String result;

		int regLen =
				regex.length ();

		// At most maxParts - 1 splits are made; whatever remains, possibly empty, is the last
		// part: ',' on "a,,b," gives "a", "", "b", "".
		for ( int i1 = 1; i1 < maxParts; i1++ ) {
			// keep track of the indexOf the separator
			index =
					text.indexOf ( regex );

			// if the separator can be found
			if ( index > -1 ) {
				result =
						text.substring ( 0, index );

				if ( trim ) {
					result =
							result.trim ();
				}

				// add the text to the parts
				parts.add ( result );

				// go to the piece after the separator
				text =
						text.substring ( index + regLen, text.length () );
			} else {
				break;
			}
		}

		result =
				text;

		if ( trim ) {
			result =
					text.trim ();
		}

		parts.add ( result );

		return ( String [ ] ) parts.toArray ( new String[ 0 ] );
	}

	/**
	 * Splits the input string using the given character and trims each part.
	 *
	 * @param regex The separator character.
	 * @param text The string text input.
	 * @return The split text input.
	 */
	public static String[] splitTrimmed (
			char regex,
			String text ) {
		return splitInternal (
				Character.toString ( regex ), text, 99999999, true );
	}
}
