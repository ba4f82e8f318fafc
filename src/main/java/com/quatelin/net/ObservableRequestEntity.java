/*
 * Wraps an Apache HttpEntity so that optional prefix and suffix bytes are written around it, and
 * every byte written is reported as a running total to a ProgressListener. The content length
 * includes the extra bytes, except when the wrapped length is unknown.
 */
package com.quatelin.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ObservableRequestEntity extends HttpEntityWrapper {
  private ProgressListener listener = null;
  private byte[] preEntityData = null;
  private byte[] postEntityData = null;
  
  public ObservableRequestEntity(final HttpEntity entity, ProgressListener listener) {
    super(entity);
    this.listener = listener;
  }

  public void writeTo(final OutputStream out) throws IOException {
              
    CountingOutputStream cout;
    // An existing CountingOutputStream is reused, so bytes are not counted twice; its own listener
    // then receives progress instead of this one.
    if (out instanceof CountingOutputStream)    
      cout = (CountingOutputStream)out;
    else
      cout = new CountingOutputStream(out, listener);

    if (preEntityData != null)
        cout.write(preEntityData);
    
    // The prefix, the entity and the suffix all pass through the same counter, so the totals
    // include the extra bytes.
    this.wrappedEntity.writeTo(cout);
    
    if (postEntityData != null)
        cout.write(postEntityData);
     
  }
  
  /**
   * For example, a wrapped length of 100 with a 10-byte prefix and a 5-byte suffix gives 115,
   * while an unknown length of -1 stays -1.
   */
  public long getContentLength() {
      long size = super.getContentLength();
      if (size < 0)
          return size;
      
      if (preEntityData != null)
          size += preEntityData.length;
      
      if (postEntityData != null)
          size += postEntityData.length;
      
      return size;
  }
  
  /**
   * Set prefix and suffix before writeTo or getContentLength; the arrays are stored as given, not
   * copied.
   */
  public void setPostEntityData(byte[] data) {
      postEntityData = data;
  }
  
  public void setPreEntityData(byte[] data) {
      preEntityData = data;
  }
  
  public byte[] getPostEntityData() {
      return postEntityData;
  }
  
  
  public byte[] getPreEntityData() {
      return preEntityData;
  }
  

  /**
   * Forwards writes to the wrapped stream and reports the cumulative count after each one; the
   * listener is called without a null check.
   */
  static class CountingOutputStream extends FilterOutputStream {
    private final ProgressListener listener;
    private long transferred;

    CountingOutputStream(final OutputStream out, final ProgressListener listener) {
      super(out);
      this.listener = listener;
      this.transferred = 0;
    }

    /**
     * Overriding the ranged write keeps a block as one write; the count grows by len once the
     * write returns without throwing.
     */
    public void write(byte[] b, int off, int len) throws IOException {
      out.write(b, off, len);
      this.transferred += len;
      this.listener.transferred(this.transferred);
    }

    public void write(int b) throws IOException {
      out.write(b);
      this.transferred++;
      this.listener.transferred(this.transferred);
    }
  }
  
  public static interface ProgressListener {
      /**
       * Receives the total bytes written so far, not the size of the latest chunk.
       */
      public void transferred(long bytes);
  }
}
