/*
 * Compresses a byte array into GZIP form in memory and expands it back. gunzip wraps the data in a
 * GZIPInputStream and passes it to readAll, which sizes a first buffer from available(); readBytes
 * then fills it, grows it through resize and trims it to the bytes actually read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Simple Gzip helper.
 */
public class GzipUtil{

  private static byte[] readAll(InputStream is) 
  throws IOException{
    int i = is.available();
    // available() is only a hint, so zero or less becomes -1, which makes readBytes start from an
    // 8192-byte buffer.
    if (i<=0) i = -1;
    return readBytes(is, i);
  }
  
  private static byte[] readBytes(InputStream is, int count) throws IOException{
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
        // A buffer sized exactly to count is probed with one read(); for example, count 10 with
        // read() returning -1 returns those 10 bytes without resizing.
        if (len==count){
          b = is.read();
          if (b==-1) break;
        }
        // resize buffer
        buf = resize(buf, Math.max(buf.length*2, BUFFER_SIZE));
        if (b!=-1){
          buf[len] = (byte)b;
          len++;
        }
      }
      int i = is.read(buf, len, buf.length-len);
      if (i<0) break;
      len += i;
    }
    if (len!=buf.length) buf = resize(buf, len);
    return buf;
  }
  
  private static byte[] resize(byte[] data, int newLen){
    byte[] buf = new byte[newLen];
    System.arraycopy(data, 0, buf, 0, Math.min(data.length, newLen));
    return buf;
  }
  
  public static byte[] gzip(byte[] data) 
  throws IOException{
    int bufferSize = 8192;
    ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
    GZIPOutputStream out = new GZIPOutputStream(baos, bufferSize);
    out.write(data);
    // Closing writes the GZIP trailer into baos, so it must come before toByteArray.
    out.close();
    return baos.toByteArray();
  }
  
  public static byte[] gunzip(byte[] data) 
  throws IOException{
    int bufferSize = 8192;
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    GZIPInputStream in = new GZIPInputStream(bais, bufferSize);
    try {
      return readAll(in);
    } finally {
      in.close();
    }
  }
}
