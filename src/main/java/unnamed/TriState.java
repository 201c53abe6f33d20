/*
 * A yes, no or any value written as one character.
 */
package unnamed;

public enum TriState {
	Yes('1'),
	No('0'),
	Any('-');
	
	private TriState(char value) {
		symbol = value;
	}
	
	/**
	 * Only '1' and '0' give Yes and No; every other char, including 0, gives Any.
	 */
	public static TriState fromSymbol(char value) {
		if (value == 0) return Any;
		TriState state = Any;
		for (TriState sym : values()) {
			if (value == sym.getSymbol()) {
				state = sym;
				break;
			}
		}
		return state;
	}
	
	public char getSymbol() {
		return symbol;
	}
	
	@Override
	public String toString() {
		return "" + symbol;
	}
	
	private char symbol;
}
