package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utility class to generate checksum for files.
 * 
 */
public class FileHasher {

	/**
	 * Calculated the checksum for specified file
	 * 
	 * @param file <code>File</code> to calculate the checksum on
	 * @return <code>String</code> haxadecimal string of the digest of the
	 *         specified file
	 * @throws IOException If some exception occur while reading the file
	 */
	public static String hashFile(File file) throws IOException {

		HashingInputStream in = null;
		try {

			// The buffer only drives the reads. Its content is discarded on each pass.
			byte[] temp = new byte[1024];
			in = new HashingInputStream(new BufferedInputStream(
					new FileInputStream(file)));

			// reads data until stream is complete. The data is not
			// copied anywhere since we only need the digest result.
			while (in.read(temp) != -1)
				;

			// The digest is taken only after the loop reaches end of stream, so it covers every
			// byte of the file.
			return Md5Digest.toHex(in.getDigest());

		} finally {
			if (in != null) {
				try {
					// Close failures are ignored, so a digest that was already computed is still
					// returned.
					in.close();
				} catch (IOException ioe) {
					// ignore exception
				}
			}
		}

	}
}
