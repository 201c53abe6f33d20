package unnamed;

/**
 * Finds all of the letters that have at least n letters
 * together in any argument.
 */
public class RunLengthFilter {
	/**
	 * chars and maxRuns are parallel: maxRuns[i] is the longest run seen of chars[i].
	 */
	private char [ ] chars =
			new char [ 0 ];
	private int [ ] maxRuns =
			new int [ 0 ];

	private int indexOfChar( char letter, char [ ] check ) {
		int result =
				-1;

		int i1 =
				0;

		for (; i1 < check.length; i1++ ) {
			if ( check [ i1 ] == letter ) {
				result =
						i1;

				break;
			}
		}

		return result;
	}

	/**
	 * Records the longest run per character: "aabbba" gives a 2 and b 3. Characters are registered
	 * first so that every index lookup below finds them.
	 */
	public void addRuns ( String text ) {
		addUniqueChars ( text );

		char [ ] check =
				text.toCharArray ();

		// the current character
		char current =
				0;

		// the current letter run
		int run =
				0;

		// the index of the current character
		int index;

		for ( int i1 = 0; i1 < check.length; i1++ ) {
			// compare all current characters
			if ( current == check [ i1 ] || current == 0 ) {
				run++;
			} else {
				// find the index of the current character
				index =
						indexOfChar ( current, chars );

				maxRuns [ index ] =
						Math.max ( maxRuns [ index ], run );

				// reset the run
				run = 1;
			}

			// update the current letter
			current =
					check [ i1 ];
		}

		// if the current letter is not null
		if ( current != 0 ) {
			// find the index of the current character
			index =
					indexOfChar ( current, chars );

			// The last run ends with the text, not with a change of character, so it is recorded
			// here.
			maxRuns [ index ] =
					Math.max ( maxRuns [ index ], run );
		}
	}

	/**
	 * Retrieves all characters with a maximum run of at least
	 * the amount requested.
	 *
	 * @param min The minimum run length.
	 * @return The characters whose longest run is at least min.
	 */
	public char [ ] getCharsWithMinRun ( int min ) {
		char [ ] result;

		// count the number of characters with at least min
		int count =
				0;

		for ( int i1 = 0; i1 < maxRuns.length; i1++ ) {
			if ( maxRuns [ i1 ] >= min ) {
				count++;
			}
		}

		int index =
				0;

		// allocate the result
		result =
				new char [ count ];

		for ( int i1 = 0; i1 < maxRuns.length; i1++ ) {
			if ( maxRuns [ i1 ] >= min ) {
				result [ index ] =
						this.chars [ i1 ];

				index++;
			}
		}

		return result;
	}

	/**
	 * Compacts first occurrences to the front of toAdd, then appends them with run counts of 0.
	 * diff is the next write slot: "abac" becomes "abc" with diff 3.
	 */
	public void addUniqueChars ( String phrase ) {

		int diff =
				-1,
				i1;

		char [ ] toAdd =
				phrase.toCharArray ();
		char letter;

		// filter out duplications in the input array
		for ( i1 = 0; i1 < toAdd.length; i1++ ) {
			letter =
					toAdd [ i1 ];

			// if the character has already been found
			if ( indexOfChar ( letter, toAdd ) < i1 || indexOfChar ( letter, chars ) >= 0 ) {
				toAdd [ i1 ] =
						( 0 );

				if ( diff < 0 ) {
					diff =
							i1;
				}
			} else {
				// if there is an index of difference, begin using it
				if ( diff >= 0 && diff < i1 ) {
					toAdd [ diff ] =
							letter;

					toAdd [ i1 ] =
							0;

					diff++;
				}
			}
		}

		// if no characters were found to be duplicates
		if ( diff == -1 ) {
			diff =
					toAdd.length;
		}

		// the new array to assign
		char [ ] temp =
				new char [ chars.length + diff ];

		// put all of the new characters into the temp array
		System.arraycopy ( chars, 0, temp, 0, chars.length );
		System.arraycopy ( toAdd, 0, temp, chars.length, diff );

		// set the character array
		chars =
				temp;

		int [ ] temp2 =
				new int [ maxRuns.length + diff ];

		System.arraycopy ( maxRuns, 0, temp2, 0, maxRuns.length );

		maxRuns =
				temp2;
	}
}
