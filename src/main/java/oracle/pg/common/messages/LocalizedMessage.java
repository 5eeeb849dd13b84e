package oracle.pg.common.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is the base class for a localized message. A localized message
 * can be specialized for a set of code based on a localization resource file.

 */
public abstract class LocalizedMessage {
    /**
     * The error code is the key looked up in the resource bundle.
     */
    private String        m_errorCode;
    /**
     * A null locale means the JVM default locale is used each time the message is read.
     */
    private Locale        m_locale;
    /**
     * Null or empty means the bundle text is returned without MessageFormat processing.
     */
    private Object[] m_params;


    private static String CANNOT_FIND_BUNDLE_MESSAGE =
        "Unable to load resource bundle with name: ";

    private static String CANNOT_FIND_RESOURCE_MESSAGE =
        "Unable to load error message with key: ";

    /**
     * Construct a localized message with the specified errorCode. 
     *
     * @param errorCode errorCode 
     */
    public LocalizedMessage(String errorCode) {
        m_errorCode = errorCode;
    }

    /**
     * Construct a localized message with the specified errorCode and parameter.
     *
     * @param errorCode error id key
     * @param parameter parameter
     */
    public LocalizedMessage(String errorCode, Object parameter) {
        m_errorCode = errorCode;
        m_params = new Object[1];
        m_params[0] = parameter;
    }

    /**
     * Construct a localized message with the specified errorCode, parameter and
     * the second parameter.
     *
     * @param errorCode error id key
     * @param parameter1  first parameter
     * @param parameter2  second parameter
     */
    public LocalizedMessage(String errorCode, Object parameter1, Object parameter2) {
        m_errorCode = errorCode;
        m_params = new Object[2];
        m_params[0] = parameter1;
        m_params[1] = parameter2;
    }

    public LocalizedMessage(String errorCode, Object parameter1, Object parameter2, Object parameter3) {
        m_errorCode = errorCode;
        m_params = new Object[3];
        m_params[0] = parameter1;
        // The fill order does not matter; each parameter ends up at its own index, 0 to 2.
        m_params[2] = parameter3;
        m_params[1] = parameter2;

    }

    /**
     * Construct a localized message with the specified errorCode and the array
     * of parameters.
     *
     * @param errorCode error id key
     * @param parameterArray array of parameters
     */
    public LocalizedMessage(String errorCode, Object[] parameterArray) {
        m_errorCode = errorCode;

        // parameterArray must not be null. The array is copied so that later changes by the caller
        // do not alter the message; the elements themselves are shared.
        int iLength = parameterArray.length;
        m_params = new Object[iLength];
        System.arraycopy(parameterArray, 0, m_params, 0, iLength);
    }

    /**
     * Returns the name of the resource bundle associated to this type of
     * message.
     *
     * @return the name of the resource bundle
     */
    abstract protected String getResourceBundleName();

    /**
     * Returns the locale for the given error message.
     *
     * @return the locale for the error message
     */
    public Locale getLocale() {
        return m_locale;
    }

    /**
     * Set the locale for the given error message.
     *
     * @param l  the locale to set
     */
    public void setLocale(Locale l) {
        m_locale = l;
    }

    /**
     * Returns the message corresponding to this object. The message is translated
     * based on the locale and the message resource bundle.
     *
     * If the message cannot be retrieved, an error text is returned.
     *
     * @return the localized text
     */
    public String getMessage() {
        // The locale is resolved on every call, so a later setLocale or a change to the default
        // locale takes effect.
        Locale locale                    = (m_locale != null) ? (m_locale): Locale.getDefault();
        String szBundleName              = getResourceBundleName();
        ResourceBundle resBundle         = null;
        String szMessage;

        try {
            // A missing bundle returns a fallback text naming the bundle instead of throwing.
            resBundle = ResourceBundle.getBundle(szBundleName, locale);
            szMessage = null;
        }
        catch (MissingResourceException e) {
            return (CANNOT_FIND_BUNDLE_MESSAGE + szBundleName);
       }

       try {
            szMessage = resBundle.getString( m_errorCode );

            // Formatting is skipped when there are no parameters, so a message with literal quotes
            // or braces is returned unchanged. With parameters, MessageFormat rules apply; for
            // example, "Bad {0}" with "x" gives "Bad x".
            if (m_params != null && m_params.length != 0) {
                MessageFormat message  = new MessageFormat(szMessage);
                szMessage = message.format(m_params);
            }
            return szMessage;
        }
        catch (MissingResourceException e) {
            // A missing key returns a fallback text with the key instead of throwing.
            return (CANNOT_FIND_RESOURCE_MESSAGE + m_errorCode);
        }
    }

    /**
     * Returns the errorCode for the given error message.
     *
     * @return the errorCode corresponding to this error object
     */
    public String getErrorCode() {
        return m_errorCode;
    }

    /**
     * Returns a string description of this error object by delegating the
     * request to getMessage.
     *
     * This method is overridden here so that, if the methods using errors print
     * the error, that the locale-sensitive message is displayed.
     *
     * @return printable localized string
     */
    @Override
    public String toString() {
        // Printing the object shows the localized text, not the default object identity.
        return this.getMessage();
    }
}
