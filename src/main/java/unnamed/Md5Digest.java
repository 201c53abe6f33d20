package unnamed;

/**
 * The md5 hashing algorithm implemented purely in Java.
 * 
 */
public class Md5Digest 
{
	/**
	 * Running MD5 state: up to 63 buffered input bytes, the four chaining registers, and the total
	 * byte count, whose value mod 64 tells how full the buffer is.
	 */
	class Md5State
	{
		// 64 bytes or 16 integers
		byte [] buffer = 
			new byte [ 64 ];
		
		int [] registers = 
			new int [ 4 ];
		
		// the number of bytes processed so far
		long byteCount = 0;
		
		/**
		 * Starts from the fixed MD5 initial register values; changing any of them changes every
		 * digest.
		 */
		public Md5State ()
		{
			// initialize the state
			registers [ 0 ] =  0x67452301;
			registers [ 1 ] =  0xefcdab89;
			registers [ 2 ] =  0x98badcfe;
			registers [ 3 ] =  0x10325476;
		}
		
		/**
		 * Deep copy, so digest can pad and finish the copy while the original keeps accepting
		 * input.
		 */
		public Md5State ( Md5State that )
		{
			this ();
			
			for ( int i = 0; i < buffer.length; i++ )
			{
				buffer [ i ] = that.buffer [ i ];
			}
			
			for ( int i = 0; i < this.registers.length; i++ )
			{
				this.registers [ i ] = that.registers [ i ];
			}
			
			this.byteCount = that.byteCount;
		}
	}
	
	/*
	 * Padding appended before the length when the digest is
	 * computed: a single 0x80 byte followed by zero bytes, so
	 * that the total byte count becomes (64 * N) + 56.
	 */
	private static byte [] padding = new byte [] {
			(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private Md5State state;
	private Md5State finalState;
	
	
	public Md5Digest ()
	{
		reset ();
	}
	
	/**
	 * Print the buffer to a string so that 0x0f is "0f", not "f".
	 */
	public static String toHex ( byte [] buff )
	{
		// Each byte gives exactly two lowercase hex digits, so the result is twice the input
		// length.
		StringBuffer strBuffer = 
			new StringBuffer ( buff.length * 2 );
		for ( int i = 0; i < buff.length; i++ )
		{
			// Mask first because bytes are signed: (byte) 0xff is -1 and becomes 255, printed
			// "ff"; 0x0a prints as "0a".
			if ( ( buff [ i ] & 0x000000ff ) < 0x00000010 )
			{
				strBuffer.append( "0" );
			}
			strBuffer.append ( Long.toString ( buff[i] & 0x000000ff, 16 ) );
		}
		
		return strBuffer.toString ();
	}

	/**
	 * Compresses one 64-byte block at input[pos..pos+63] into the registers. w is 16-int scratch
	 * space, overwritten on every call, so one array can serve every block.
	 */
	private void transformBlock ( Md5State state, byte [] input, int pos, int [] w ) 
	{
		int i1 = state.registers [ 0 ], i2 = state.registers [ 1 ],
		    i3 = state.registers [ 2 ], i4 = state.registers [ 3 ];
		
		// The 64 steps below follow the MD5 schedule of word indices, constants and shifts, and
		// each step reads the register the step before it wrote, so none may be reordered.
		decodeWords ( input, pos, w );
		
		// Round 1
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i3 ) | ( ~i2 & i4 ) ) + w [ 0 ] + 0xd76aa478 ), 7   );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i2 ) | ( ~i1 & i3 ) ) + w [ 1 ] + 0xe8c7b756 ), 12  );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i1 ) | ( ~i4 & i2 ) ) + w [ 2 ] + 0x242070db ), 17  );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i4 ) | ( ~i3 & i1 ) ) + w [ 3 ] + 0xc1bdceee ), 22  );
	
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i3 ) | ( ~i2 & i4 ) ) + w [ 4 ] + 0xf57c0faf ), 7   );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i2 ) | ( ~i1 & i3 ) ) + w [ 5 ] + 0x4787c62a ), 12  );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i1 ) | ( ~i4 & i2 ) ) + w [ 6 ] + 0xa8304613 ), 17  );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i4 ) | ( ~i3 & i1 ) ) + w [ 7 ] + 0xfd469501 ), 22  );
	
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i3 ) | ( ~i2 & i4 ) ) + w [ 8 ] + 0x698098d8 ), 7   );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i2 ) | ( ~i1 & i3 ) ) + w [ 9 ] + 0x8b44f7af ), 12  );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i1 ) | ( ~i4 & i2 ) ) + w [ 10 ] + 0xffff5bb1 ), 17 );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i4 ) | ( ~i3 & i1 ) ) + w [ 11 ] + 0x895cd7be ), 22 );
	
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i3 ) | ( ~i2 & i4 ) ) + w [ 12 ] + 0x6b901122 ), 7  );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i2 ) | ( ~i1 & i3 ) ) + w [ 13 ] + 0xfd987193 ), 12 );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i1 ) | ( ~i4 & i2 ) ) + w [ 14 ] + 0xa679438e ), 17 );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i4 ) | ( ~i3 & i1 ) ) + w [ 15 ] + 0x49b40821 ), 22 );
	
		// Round 2
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i4 ) | ( i3 & ~i4 ) ) + w [ 1 ] + 0xf61e2562 ), 5  );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i3 ) | ( i2 & ~i3 ) ) + w [ 6 ] + 0xc040b340 ), 9  );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i2 ) | ( i1 & ~i2 ) ) + w [ 11 ] + 0x265e5a51 ), 14 );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i1 ) | ( i4 & ~i1 ) ) + w [ 0 ] + 0xe9b6c7aa ), 20 );
	
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i4 ) | ( i3 & ~i4 ) ) + w [ 5 ] + 0xd62f105d ), 5  );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i3 ) | ( i2 & ~i3 ) ) + w [ 10 ] + 0x02441453 ), 9 );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i2 ) | ( i1 & ~i2 ) ) + w [ 15 ] + 0xd8a1e681 ), 14 );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i1 ) | ( i4 & ~i1 ) ) + w [ 4 ] + 0xe7d3fbc8 ), 20 );
	
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i4 ) | ( i3 & ~i4 ) ) + w [ 9 ] + 0x21e1cde6 ), 5  );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i3 ) | ( i2 & ~i3 ) ) + w [ 14 ] + 0xc33707d6 ), 9 );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i2 ) | ( i1 & ~i2 ) ) + w [ 3 ] + 0xF4d50d87 ), 14 );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i1 ) | ( i4 & ~i1 ) ) + w [ 8 ] + 0x455a14ed ), 20 );
	
		i1 = i2 + RotateLeft ( ( i1+ (  ( i2 & i4 ) | ( i3 & ~i4 ) ) + w [ 13 ] + 0xa9e3e905 ), 5 );
		i4 = i1 + RotateLeft ( ( i4+ (  ( i1 & i3 ) | ( i2 & ~i3 ) ) + w [ 2 ] + 0xfcefa3f8 ), 9  );
		i3 = i4 + RotateLeft ( ( i3+ (  ( i4 & i2 ) | ( i1 & ~i2 ) ) + w [ 7 ] + 0x676f02d9 ), 14 );
		i2 = i3 + RotateLeft ( ( i2+ (  ( i3 & i1 ) | ( i4 & ~i1 ) ) + w [ 12 ] + 0x8d2a4c8a ), 20);
	
		// Round 3
		i1 = i2 + RotateLeft ( ( i1+ ( i2 ^ i3 ^ i4 ) + w [ 5 ] + 0xfffa3942 ), 4  );
		i4 = i1 + RotateLeft ( ( i4+ ( i1 ^ i2 ^ i3 ) + w [ 8 ] + 0x8771f681 ), 11 );
		i3 = i4 + RotateLeft ( ( i3+ ( i4 ^ i1 ^ i2 ) + w [ 11 ] + 0x6d9d6122 ), 16 );
		i2 = i3 + RotateLeft ( ( i2+ ( i3 ^ i4 ^ i1 ) + w [ 14 ] + 0xfde5380c ), 23 );
	
		i1 = i2 + RotateLeft ( ( i1+ ( i2 ^ i3 ^ i4 ) + w [ 1 ] + 0xa4beea44 ), 4  );
		i4 = i1 + RotateLeft ( ( i4+ ( i1 ^ i2 ^ i3 ) + w [ 4 ] + 0x4bdecfa9 ), 11 );
		i3 = i4 + RotateLeft ( ( i3+ ( i4 ^ i1 ^ i2 ) + w [ 7 ] + 0xf6bb4b60 ), 16 );
		i2 = i3 + RotateLeft ( ( i2+ ( i3 ^ i4 ^ i1 ) + w [ 10 ] + 0xbebfbc70 ), 23 );
	
		i1 = i2 + RotateLeft ( ( i1+ ( i2 ^ i3 ^ i4 ) + w [ 13 ] + 0x289b7ec6 ), 4 );
		i4 = i1 + RotateLeft ( ( i4+ ( i1 ^ i2 ^ i3 ) + w [ 0 ] + 0xeaa127fa ), 11 );
		i3 = i4 + RotateLeft ( ( i3+ ( i4 ^ i1 ^ i2 ) + w [ 3 ] + 0xd4ef3085 ), 16 );
		i2 = i3 + RotateLeft ( ( i2+ ( i3 ^ i4 ^ i1 ) + w [ 6 ] + 0x04881d05 ), 23 );
	
		i1 = i2 + RotateLeft ( ( i1+ ( i2 ^ i3 ^ i4 ) + w [ 9 ] + 0xd9d4d039 ), 4 );
		i4 = i1 + RotateLeft ( ( i4+ ( i1 ^ i2 ^ i3 ) + w [ 12 ] + 0xe6db99e5 ), 11 );
		i3 = i4 + RotateLeft ( ( i3+ ( i4 ^ i1 ^ i2 ) + w [ 15 ] + 0x1fa27cf8 ), 16 );
		i2 = i3 + RotateLeft ( ( i2+ ( i3 ^ i4 ^ i1 ) + w [ 2 ] + 0xc4ac5665 ), 23 );
	
		// Round 4
		i1 = i2 + RotateLeft ( ( i1+ ( i3 ^ ( i2 | ~i4 ) ) + w [ 0 ] + 0xf4292244 ), 6  );
		i4 = i1 + RotateLeft ( ( i4+ ( i2 ^ ( i1 | ~i3 ) ) + w [ 7 ] + 0x432aff97 ), 10 );
		i3 = i4 + RotateLeft ( ( i3+ ( i1 ^ ( i4 | ~i2 ) ) + w [ 14 ] + 0xab9423a7 ), 15 );
		i2 = i3 + RotateLeft ( ( i2+ ( i4 ^ ( i3 | ~i1 ) ) + w [ 5 ] + 0xfc93a039 ), 21 );
	
		i1 = i2 + RotateLeft ( ( i1+ ( i3 ^ ( i2 | ~i4 ) ) + w [ 12 ] + 0x655b59c3 ), 6  );
		i4 = i1 + RotateLeft ( ( i4+ ( i2 ^ ( i1 | ~i3 ) ) + w [ 3 ] + 0x8f0ccc92 ), 10 );
		i3 = i4 + RotateLeft ( ( i3+ ( i1 ^ ( i4 | ~i2 ) ) + w [ 10 ] + 0xffeff47d ), 15 );
		i2 = i3 + RotateLeft ( ( i2+ ( i4 ^ ( i3 | ~i1 ) ) + w [ 1 ] + 0x85845dd1 ), 21 );
	
		i1 = i2 + RotateLeft ( ( i1+ ( i3 ^ ( i2 | ~i4 ) ) + w [ 8 ] + 0x6fa87e4f ), 6 );
		i4 = i1 + RotateLeft ( ( i4+ ( i2 ^ ( i1 | ~i3 ) ) + w [ 15 ] + 0xfe2ce6e0 ), 10 );
		i3 = i4 + RotateLeft ( ( i3+ ( i1 ^ ( i4 | ~i2 ) ) + w [ 6 ] + 0xa3014314 ), 15 );
		i2 = i3 + RotateLeft ( ( i2+ ( i4 ^ ( i3 | ~i1 ) ) + w [ 13 ] + 0x4e0811a1 ), 21 );
	
		i1 = i2 + RotateLeft ( ( i1+ ( i3 ^ ( i2 | ~i4 ) ) + w [ 4 ] + 0xf7537e82 ), 6 );
		i4 = i1 + RotateLeft ( ( i4+ ( i2 ^ ( i1 | ~i3 ) ) + w [ 11 ] + 0xbd3af235 ), 10 );
		i3 = i4 + RotateLeft ( ( i3+ ( i1 ^ ( i4 | ~i2 ) ) + w [ 2 ] + 0x2ad7d2bb ), 15 );
		i2 = i3 + RotateLeft ( ( i2+ ( i4 ^ ( i3 | ~i1 ) ) + w [ 9 ] + 0xeb86d391 ), 21 );
	
		// The block's result is added onto the incoming registers, not stored over them; int
		// addition wraps modulo 2^32 as MD5 requires.
		state.registers [ 0 ] += i1;
		state.registers [ 1 ] += i2;
		state.registers [ 2 ] += i3;
		state.registers [ 3 ] += i4;
	}

	/**
	 * Callers pass shifts from 4 to 23. The unsigned >>> brings the high bits round without
	 * copying the sign bit: RotateLeft(0x80000000, 4) is 0x00000008.
	 */
	private int RotateLeft ( int i, int s )
	{
		return ( i << s ) | ( i >>> ( 32 - s ) );
	}
	
	/**
	 * Reads 64 bytes from inputOffset as 16 little-endian words, so input needs at least
	 * inputOffset + 64 bytes. Bytes 01 02 03 04 give 0x04030201.
	 */
	private void decodeWords ( byte [] input, int inputOffset, int [] output )
	{
		// decode the incoming values into an integer array
		int offset = inputOffset;
		int outputOffset;
		for ( outputOffset = 0; offset - inputOffset < 64; offset+=4, outputOffset++ )
		{
		    // Each shifted byte is masked because Java sign-extends bytes; without the masks a
		    // byte 0x80 would set all the higher bits.
		    output [ outputOffset ] = ( ( input [ offset ] & 0x000000ff ) |
		    						    ( ( ( input [ offset + 1 ] ) << 8 ) & 0x0000FF00 ) |
		    						    ( ( ( input [ offset + 2 ] ) << 16 ) & 0x00FF0000 ) |
		    						    ( ( ( input [ offset + 3 ] ) << 24 ) & 0xFF000000 ) );
		}
	}

	/**
	 * Writes words little-endian, the inverse of decodeWords. outputLength must be a multiple of 4
	 * and at most 4 * input.length: 8 gives the length field from two words, 16 the digest from
	 * four registers.
	 */
	private byte [] encodeWords ( int [] input, int outputLength )
	{
		byte [] output =
			new byte [ outputLength ];
		
	    for ( int i = 0, outputOffset = 0; outputOffset < outputLength; i++, outputOffset += 4 )
	    {
	    	output [ outputOffset + 0 ] = ( byte ) ( input [ i ] & 0xff );
	    	output [ outputOffset + 1 ] = ( byte ) ( ( input [ i ] >>> 8 ) & 0xff );
	    	output [ outputOffset + 2 ] = ( byte ) ( ( input [ i ] >>> 16 ) & 0xff );
	    	output [ outputOffset + 3 ] = ( byte ) ( ( input [ i ] >>> 24 ) & 0xff );
	    }
		
		return output;
	}

	/**
	 * Resets the internal state so that you can calculate a new hash.
	 */
	public synchronized void reset ()
	{
		// Drops all buffered input and any cached digest.
		this.state =
			new Md5State ();
		this.finalState =
			null;
	}
	
	/**
	 * Continues an md5 digest using the input byte.
	 */
	public void updateByte (
		byte b )
	{
		update (
			new byte [] { b }, 1 );
	}
	
	/**
	 * Continues an MD5 digest operation by updating the buffer using the low order byte in the 
	 * integer i.
	 * 
	 **/
	public void updateInt ( int i )
	{
		// Only the low 8 bits are hashed: 0x1234 feeds the single byte 0x34.
		updateByte ( ( byte ) ( i & 0x00FF ) );
	}

	/**
	 * Continues an MD5 digest using the input byte array.
	 */
	public void update (
		byte [ ] arr,
		int len )
	{
		updateRange (
			arr, 0, len );
	}
	
	/**
	 * Continues an MD5 digest using the input byte array.
	 */
	public void updateRange (
		byte [ ] arr,
		int start,
		int len )
	{
		updateState (
			this.state,
			arr,
			start,
			len );
	}


	/**
	 * Appends len bytes of arr from start to the given state, transforming each 64-byte block as
	 * soon as it is complete and leaving at most 63 bytes buffered.
	 */
	public void updateState (
		Md5State state,
		byte [ ] arr,
		int start,
		int len )
	{
		// always reset the final state
		this.finalState = null;
			
		int effectiveLength = len;
		// get the effective buffer length
		if ( len - start > arr.length )
		{
			effectiveLength =
				arr.length - start;
		}
		
		// stateOffset is the number of bytes already buffered, read before byteCount grows: after
		// 70 bytes it is 6, leaving 58 free.
		int i1 = 0,
			stateOffset =
				( int ) ( state.byteCount & ( ( long ) 0x0000003F ) ),
			effectiveStart =
				0,
			bytesRead =
				0;
		
		state.byteCount += ( long ) effectiveLength;
		
		// get the number of bytes left in the buffer
		bytesRead =
			64 - stateOffset;
		
		// if the client has given us enough data to fill the buffer
		// then use that too

		// Transform as many times as possible.
		// If there is enough data to fill the buffer,
		// then we should calculate on that data.
		if ( effectiveLength >= bytesRead )
		{
			// the array of words to be used for transforms
			int [] words =
				new int [ 16 ];
			
			// An empty buffer lets whole blocks be read straight from arr. Otherwise the first 64
			// - stateOffset input bytes complete the buffered block, which is transformed first so
			// input order is kept.
			if ( bytesRead == 64 )
			{
				// the buffer is empty
				effectiveStart = 0;
			}
			else
			{
				// use the buffer
				effectiveStart =
					64 - stateOffset;
				
				for ( i1 = 0; i1 < effectiveStart; i1++ )
				{
					state.buffer [ i1 + stateOffset ] = arr [ i1 + start ];
				}

				this.transformBlock (
					state,
					state.buffer,
					0,
					words );
			}
						
			// work on the current input stream while we can
			for ( ; effectiveStart + 63 < effectiveLength; effectiveStart += 64 )
			{
				// effectiveStart counts from start, so every full 64-byte block left in the input
				// is transformed where it lies, without copying.
				this.transformBlock (
					state, arr, effectiveStart + start, words );
			}
			
			// the remaining input goes to the start of the buffer
			stateOffset = 0;
		}
		else
		{
			// the input was not enough to fill the buffer
			// that means that we should just fill the buffer
			// and not run any more computations on it
			effectiveStart = 0;
		}

		// put the extra input into the buffer
		if ( effectiveStart < effectiveLength )	
		{
			// The leftover bytes, fewer than 64, go after any buffered ones; stateOffset is 0 if a
			// block was just transformed.
			for ( i1 = effectiveStart; i1 < effectiveLength; i1++ )
			{
				state.buffer [ stateOffset + i1 - effectiveStart ] = arr [ i1 + start ];
			}
		}
	}
	
	
	
	/**
	 * Returns the 16-byte digest of everything fed so far. The result is cached until the next
	 * update or reset, and the running state is left as it was, so more input may follow.
	 */
	public synchronized byte [ ] digest ()
	{
		if ( finalState == null )
		{
			// Pad a copy, so the running state never holds the padding or the length.
			Md5State newState =
				new Md5State ( this.state );
			// Message length in bits as a 64-bit little-endian value: the low word is byteCount <<
			// 3 and the high word keeps the top bits through >> 29. Three bytes give 24.
			byte [ ] bits = 
				encodeWords ( 
					new int [ ] { 
						( int ) ( newState.byteCount << 3 ),
						( int ) ( newState.byteCount >> 29 ), }, 8 );
			
			/* calculate the index to place the padding. if the length of the
			   data to be hashed is more than 448 bit long, then make sure we
			   reach 512 bit before inserting the padding bytes */
			int index, insertLen;
			index =
				( int ) ( newState.byteCount & ( ( long ) 0x0000003F ) );			
			// Pad until byteCount mod 64 is 56, leaving room for the 8-byte length. With 10 bytes
			// buffered 46 are added; with 60, 60 are added to reach 120, the next block's 56.
			// insertLen is at most 64, the size of padding.
			insertLen =
				index < 56 ? ( 56 - index ) : ( 120 - index );	
			
			// insert the padding byte[]
			updateState ( newState, Md5Digest.padding, 0, insertLen );
			
			// insert the length
			updateState ( newState, bits, 0, 8 );			
			
			// assign the state
			finalState =
				newState;
		}
	
		// encode the state into a byte[] and return it
		return encodeWords ( 
				finalState.registers, 16 );
	}
};
