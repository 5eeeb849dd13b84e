/*
 * Static helpers shared across the package: a seeded 64-bit string hash, checks on simple file
 * names, comparing dates by their text, escaping text into bytes in the configured charset, and
 * flushing a byte buffer into a shared stream. A pair of methods turns a Serializable into Base64
 * text and back, accepting on the way back only classes on a configured allow list. The
 * thread-pool helpers work together: executeTasks sums the Long results of the futures, and on any
 * failure cancelSubTasks interrupts them, stops the executor and blocks in waitForTermination
 * until it has terminated.
 */
package oracle.pg.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.bind.DatatypeConverter;

import oracle.pg.common.messages.MesgConsts;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;

public class HelperUtilities implements OracleMessageConstants, MesgConsts 
{
  static SimpleLog ms_log = SimpleLog.getLog(HelperUtilities.class);

  protected static final String ms_szCS = ParametersBase.getCharset();

  /**
   * Computes a 64-bit hash over the characters (code points) of s from start
   * to end, seeded with initval.
   */
  public static final long hash64(CharSequence s, int start, int end, long initval)
  {
    int a, b, c;
    // The low 32 bits of the seed go into all three state words and the high 32 bits go into c as
    // well.
    a = b = c = 0xdeadbeef + (int)initval;
    c += (int)(initval >>> 32);
    
    boolean mixed = true;  // skip final mixing unless characters were added after the last mix
    for(int pos = start;;)
    {
      if(pos >= end)
      {
        break;
      }
      mixed = false;
      // A high surrogate with another char after it in the range is combined with that char into
      // one code point and uses up two positions; a high surrogate in the last position is added
      // as its raw char value.
      a += Character.isHighSurrogate(s.charAt(pos++)) && (pos<end) ?
        Character.toCodePoint(s.charAt(pos-1), s.charAt(pos++)): s.charAt(pos-1);
      if(pos >= end)
      {
        break;
      }
      b += Character.isHighSurrogate(s.charAt(pos++)) && (pos<end) ? 
        Character.toCodePoint(s.charAt(pos-1), s.charAt(pos++)): s.charAt(pos-1);
      if(pos >= end)
      {
        break;
      }
      c += Character.isHighSurrogate(s.charAt(pos++)) && (pos<end) ? 
        Character.toCodePoint(s.charAt(pos-1), s.charAt(pos++)): s.charAt(pos-1);
      // Breaking here, before the mix, means mixing happens only when more input follows, so every
      // non-empty range ends with the final mix below and only an empty range returns the seeded
      // words unchanged.
      if(pos >= end)
      {
        break;
      }

      // In Java an int shift distance is taken mod 32, so c >>> -4 shifts by 28 and the pair forms
      // a rotate left by 4.
      a -= c; a ^= c << 4 | c >>> - 4; c += b;
      b -= a; b ^= a << 6 | a >>> - 6; a += c;
      c -= b; c ^= b << 8 | b >>> - 8; b += a;
      a -= c; a ^= c << 16 | c >>> - 16; c += b;
      b -= a; b ^= a << 19 | a >>> - 19; a += c;
      c -= b; c ^= b << 4 | b >>> - 4; b += a;
      mixed = true;

    }
    if(!mixed)
    {
      c ^= b;
      c -= b << 14 | b >>> - 14;
      a ^= c;
      a -= c << 11 | c >>> - 11;
      b ^= a;
      b -= a << 25 | a >>> - 25;
      c ^= b;
      c -= b << 16 | b >>> - 16;
      a ^= c;
      a -= c << 4 | c >>> - 4;
      b ^= a;
      b -= a << 14 | a >>> - 14;
      c ^= b;
      c -= b << 24 | b >>> - 24;
    }
    // c is sign-extended when added, so a negative c lowers the high word by one; with b = 1 and c
    // = -1 the result is 0xFFFFFFFF.
    return (c+((long)b << 32));
  }

  //Make sure the name only contains characters from the configured allowed set,
  //so it is a simple name without path information
  static public String sanitizeSimpleFileName(String fileName)
    throws IllegalArgumentException
    {
    String allowedChars = ParametersBase.getInstance().getAllowedCharactersForSimpleFileNames();

    if(fileName == null || fileName.length() == 0)
    {
      throw new IllegalArgumentException("sanitizeSimpleFileName: file name should not be null or empty");
    }

    for(int index = 0; index < fileName.length(); index++)
    {
      char c = fileName.charAt(index);
      // Every char must be in the configured set, so a name with a path separator passes only if
      // that set contains the separator; the name is returned unchanged.
      if(allowedChars.indexOf(c) < 0)
      {
        throw new IllegalArgumentException("sanitizeSimpleFileName: character " + c +
            " in file name " + fileName + " is not allowed");
      }
    }

    return fileName;
  }

  public static boolean compareDates(Object o1, Object o2)
  {
    if ((o1==null) || (o2==null)) return false;
    // Timestamp is a Date subclass, so it passes these checks; null or any other type gives false.
    if (!(o1 instanceof Date) && !(o1 instanceof String) ) return false;
    if (!(o2 instanceof Date) && !(o2 instanceof String) ) return false;

    String s1 = null;
    String s2 = null;

    if (o1 instanceof String) {
      s1 = (String) o1;
    }
    else if (o1 instanceof Timestamp) {
      s1 = ((Timestamp) o1).toString();
    }
    else {
      s1 = ((Date) o1).toString();
    }

    if (o2 instanceof String) {
      s2 = (String) o2;
    }
    else if (o2 instanceof Timestamp) {
      s2 = ((Timestamp) o2).toString();
    }
    else {
      s2 = ((Date) o2).toString();
    }
    // The comparison is textual, so a String matches a Date only if it equals that Date's toString
    // form exactly.
    return (s1.equals(s2));
  }

  /*
   * Once baos holds more than the limit, write its content to os (synchronized on os)
   * and reset it.
   */
  public static void flushIfReachLimit(ByteArrayOutputStream baos, OutputStream os)
    throws IOException
  {
    flushIfReachLimit(baos, os, 0l);
  }

  public static void flushIfReachLimit(ByteArrayOutputStream baos, OutputStream os, long limit)
    throws IOException
  {
    // The test is strictly greater, so with the default limit 0 any non-empty buffer is written.
    if( baos.size() > limit )
    {
      baos.flush();
      synchronized(os)
      {
        // Writing and resetting inside the lock on os keeps writers that share os from
        // interleaving output; baos itself is not locked.
        baos.writeTo(os);
        baos.reset();
      }
    }
  }

  /*
   * Escape % tab space \n \r and , into %xx format and return the result
   * encoded in the configured charset.
   */
  public static final byte[] escape(String s)
  { 
    try
    {
      if ( s == null ) return null;
  
      int len = s.length();
      StringBuilder sb = new StringBuilder(len);
      for ( int i = 0; i < len; i++)
      {
        char ch = s.charAt(i);
        
        // Escaping % itself means every % in the output starts an escape, for example "a b,%"
        // becomes "a%20b%2C%25".
        if (ch == '%') 
        {
          sb.append("%25");
        }
        else if ( ch == '\t' )
        {
          sb.append("%09");
        }
        else if ( ch == ' ')
        {
          sb.append("%20");
        }
        else if (ch == '\n')
        {
          sb.append("%0A");
        }
        else if (ch == '\r')
        {
          sb.append("%0D");
        }
        else if ( ch == ',' )
        {
          sb.append("%2C");
        }
        else
        {
          sb.append(ch); 
        }
      }
      return sb.toString().getBytes(HelperUtilities.ms_szCS);
    }
    catch(Exception e)
    {
      // A failure such as an unsupported charset name is rethrown wrapped as an unchecked
      // OraclePropertyGraphException.
      throw new OraclePropertyGraphException(e);
    }
  }

  public static final String serializableToStr(Serializable seri)
    throws IOException{
      String s = null;

      if (seri == null) {
        throw new IllegalArgumentException(MSG_ERR_ARG_CANNOT_BE_NULL.toString());
      }

      ObjectOutputStream os = null;

      try {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        os = new ObjectOutputStream(bs);
        os.writeObject(seri);

        // The bytes are standard Java serialization, encoded as Base64 so they can travel as a
        // String; strToSerializable reverses this.
        s = DatatypeConverter.printBase64Binary(bs.toByteArray());
      }
      finally {
        // Closing in finally releases the stream even when writeObject throws.
        if (os != null) os.close();
      }
      return s;
    }

  public static final Object strToSerializable(String s) 
    throws IOException
    {
      Object o = null;

      if (s == null) {
        throw new IllegalArgumentException(MSG_ERR_ARG_CANNOT_BE_NULL.toString());
      }

      ValidatingObjectInputStream vos = null;

      try {
        byte[] bytes = DatatypeConverter.parseBase64Binary(s);
        ByteArrayInputStream bs =  new ByteArrayInputStream(bytes);
        vos = new ValidatingObjectInputStream(bs);

        //Only classes matching the semicolon-separated allow list may be deserialized
        vos.accept(ParametersBase.getObjectInputStreamAllowList().split(";"));

        // A class outside the allow list makes the read fail with an IOException, and an unknown
        // class is rethrown wrapped.
        o = vos.readObject();
      }
      catch (ClassNotFoundException cnfe) {
        throw new OraclePropertyGraphException(cnfe);
      }
      finally {
        if (vos != null) vos.close();
      }
      if( ms_log.isDebugEnabled() )
      {
        ms_log.debug("strToSerializable: o type is ", o.getClass().getName());
      }
      return o;
    }

  public static void waitForTermination(ThreadPoolExecutor executor)
  {
    long timeout = ParametersBase.getInstance().getExecutorWaitTime();
    // Returns only once the executor has terminated, so the caller must already have called
    // shutdown or shutdownNow, or this keeps looping.
    while(!executor.isTerminated())
    {
      try 
      {
        Thread.sleep(timeout);
      } 
      catch (InterruptedException ex) 
      {
        // An interrupt is logged and swallowed, and the loop keeps waiting.
        ms_log.error("waitForTermination: thread interrupted, ignore");
      }
    }
  }

  public static void cancelSubTasks(List<Future<Long>> tasks, ThreadPoolExecutor executor)
  {
    if (tasks != null)
    {
      ms_log.debug("cancelSubTasks: existing tasks, cancel all");
      
      //Cancel running tasks
      for(int idx = 0; idx < tasks.size(); idx++)
      {
        ms_log.debug("cancelSubTasks: cancelling subtask " + idx);
        Future<Long> f = tasks.get(idx);
        // Passing true interrupts tasks already running as well as stopping ones not yet started.
        f.cancel(true);
      }
      
      // Clearing the list leaves a later call with nothing to cancel.
      tasks.clear();
    }

    ms_log.debug("cancelSubTasks: shutdown immediatly executor");
    executor.shutdownNow();

    waitForTermination(executor);
  }

  public static long executeTasks(ThreadPoolExecutor executor, List<Future<Long>> tasks)
    throws Exception
    {
      try
      {
        long loadedItems = 0;
 
        //collect the results of all sub-tasks
        for (Future<Long> future: tasks)
	{
          try
          {
            // Futures are awaited in list order, each get blocking until that task finishes;
            // results 10, 20 and 5 sum to 35.
            Long result = future.get();
            loadedItems += result.longValue();
          }
          catch(InterruptedException e)
          {
            ms_log.debug("executeTasks: Operation already interupted, cancel all remaining tasks");

            cancelSubTasks(tasks, executor);

            throw e;
          }
          catch (ExecutionException e)
          {
            cancelSubTasks(tasks, executor);

            throw e;
          }
	}
 
        // On success the executor gets an orderly shutdown and this blocks until it terminates.
        executor.shutdown();
 
        waitForTermination(executor);
    
        return loadedItems;
      }
      catch(Exception e)
      {
        ms_log.debug("call: current thread interrupted, cancel all sub-tasks");

        // Inner failures pass through here too, so cancelSubTasks runs a second time, then with an
        // empty list and an executor that has already stopped.
        cancelSubTasks(tasks, executor);

        throw e;
      }
    }
}
