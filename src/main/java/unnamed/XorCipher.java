/*
 * XORs a byte array with a repeating key, so applying xor twice with one key restores the input.
 */
package unnamed;

/**
 * A very basic xor cipher to handle encryption and decryption.
 */
public class XorCipher
{
	private final int [] key;
	
	public XorCipher ( int [] key )
	{
		super ();
		this.key =
			key;
	}
	
	public byte [ ] xor ( byte [ ] input )
	{
		int inputLen =
			input.length,
			keyLen =
			key.length;
		byte [ ] output =
			new byte [ inputLen ];
		
		// i2 wraps to 0 past the key's end, so a two-entry key covers bytes 0, 1, 2 with entries
		// 0, 1, 0.
		for ( int i1 = 0, i2 = 0; i1 < inputLen; i1++, i2++ )
		{
			if ( i2 >= keyLen )
			{
				i2 = 0;
			}
			
			output [ i1 ] = 
				( byte ) ( ( ( ( byte ) ( input [ i1 ] ^ key [ i2 ] ) ) & 0xFF ) );
		}
		
		return output;
	}
}
