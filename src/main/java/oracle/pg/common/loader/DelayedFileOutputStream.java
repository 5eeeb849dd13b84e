/*
 * Stands in for a FileOutputStream that is created only on the first write or flush, so a stream
 * that is built but never used creates no file. The file name is normalized and opened in append
 * mode, so existing content is kept. Every write and flush goes through openIfNecessary, which
 * refuses to open the file if the current thread has been interrupted.
 */
package oracle.pg.common.loader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.pg.common.SimpleLog;

import org.apache.commons.io.FilenameUtils;

// Opens the underlying file in append mode only on first use
public class DelayedFileOutputStream extends OutputStream {
  static SimpleLog ms_log = SimpleLog.getLog(DelayedFileOutputStream.class);
  String m_fileName;
  FileOutputStream m_fos = null;

  public DelayedFileOutputStream(String fileName) {
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("DelayedFileOutputStream: constructor with file ", fileName);
    }

    m_fileName = fileName;
  }

  private void openIfNecessary() throws IOException {
    if (null == m_fos) {
      // Thread.interrupted clears the interrupt flag while it checks it, so the interrupt is
      // reported as an IOException and is no longer set on the thread.
      if (Thread.interrupted()) {
        if (ms_log.isDebugEnabled()) ms_log.debug("openIfNecessary: Thread already interrupted");
        throw(new IOException("openIfNecessary: thread already interrupted"));
      }

      String normalizedFileName = FilenameUtils.normalize(m_fileName);
      // The check runs only while m_fos is null, so once the file is open, later writes ignore
      // interrupts.
      m_fos = new FileOutputStream(normalizedFileName, true);
    } // if(null == m_fos)
  } // openIfNecessary

  @Override
  public void close() throws IOException {
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("close: starts");
    }

    // Closing a never-used stream creates no file.
    if (null != m_fos) {
      m_fos.close();
    }
  } // close

  @Override
  public void flush() throws IOException {
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("flush: starts");
    }

    // A flush before any write still opens, and so creates, the file.
    this.openIfNecessary();
    m_fos.flush();
  } // flush

  @Override
  public void write(byte[] b) throws IOException {
    this.openIfNecessary();
    m_fos.write(b);
  } // write

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    this.openIfNecessary();
    m_fos.write(b, off, len);
  } // write

  @Override
  public void write(int b) throws IOException {
    this.openIfNecessary();
    m_fos.write(b);
  } // write



}
