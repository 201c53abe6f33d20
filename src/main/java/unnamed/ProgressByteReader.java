package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole input stream into a byte array, reporting the number of
 * bytes read so far to a callback method.
 * 
 */
public abstract class ProgressByteReader{
  
  /**
   * Noop variant
   */
  private static final ProgressByteReader NO_OP = new ProgressByteReader(){
    // This is a callback that does nothing, for reads that need no progress reporting.
    protected void onProgress(int read) {
      
    }
  };
  
  /**
   * Perform some action with the current read value.
   * @param read number of total bytes read so far.
   */
  protected abstract void onProgress(int read);
  
  private byte[] readBytes(InputStream is, int count) throws IOException{
    int BUFFER_SIZE = 8192;
    byte[] buf;
    if (count>=0){
      buf = new byte[count];
    } else {
      buf = new byte[BUFFER_SIZE];
    }
    int len = 0;
    while (true){
      if (len==buf.length){
        // check end of stream
        int b = -1;
        // The buffer is full at exactly the hinted size, so one probe byte decides between end of
        // stream and growing.
        if (len==count){
          b = is.read();
          if (b==-1) break;
        }
        // resize buffer
        buf = resize(buf, Math.max(buf.length<<1, BUFFER_SIZE));
        if (b!=-1){
          buf[len] = (byte)b;
          len++;
        }
      }
      int i = is.read(buf, len, buf.length-len);
      if (i<0) break;
      len += i;
      // The argument is the running total, not the size of this chunk. A probe byte is counted in
      // the next report.
      onProgress(len);
    }
    if (len!=buf.length) buf = resize(buf, len);
    return buf;
  }
  
  private static byte[] resize(byte[] data, int newLen){
    byte[] buf = new byte[newLen];
    System.arraycopy(data, 0, buf, 0, Math.min(data.length, newLen));
    return buf;
  }
  
  /**
   * @param is Input stream
   * @return byte[] buffer
   * @throws IOException
   */
  public byte[] readAll(InputStream is) throws IOException{
    // available() only sizes the first buffer. Zero or less starts it at 8192.
    int i = is.available();
    if (i<=0) i = -1;
    return readBytes(is, i);
  }
  
}
