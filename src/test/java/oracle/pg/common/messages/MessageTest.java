/*
 * Checks that Message fills its arguments into the text for the locale set on it, and that a key
 * with no text gives a fixed fallback message.
 */
package oracle.pg.common.messages;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MessageTest
{
  @Test
  public void rendersParametersInEnglishAndSpanish()
  {
    Message msg = new Message(MesgConsts.ERR_INVALID_NUMBER, "load", "x1");
    msg.setLocale(Locale.US);
    // The expected text ends in a space, and assertEquals compares exactly, so that trailing space
    // is part of the required output.
    assertEquals("during 'load', encountered invalid number 'x1' ", msg.toString());

    msg.setLocale(new Locale("es", "ES"));
    assertEquals("durante 'load', se encontr\u00f3 un n\u00famero inv\u00e1lido 'x1' ", msg.toString());
  }

  @Test
  public void unknownKeyGivesFallbackText()
  {
    assertEquals("Unable to load error message with key: NO_SUCH_KEY", new Message("NO_SUCH_KEY").getMessage());
  }
}
