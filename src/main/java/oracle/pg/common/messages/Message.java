/*
 * Binds LocalizedMessage to the oracle.pg.common.messages.Messages bundle, passing each
 * constructor's key and parameters straight to the parent.
 */
package oracle.pg.common.messages;

public class Message extends LocalizedMessage implements MesgConsts {
	public Message(String errorCode) {
		super(errorCode);
	}

	public Message(String errorCode, Object parameter) {
		super(errorCode, parameter);
	}

	public Message(String errorCode, Object parameter1, Object parameter2) {
		super(errorCode, parameter1, parameter2);
	}

	public Message(String errorCode, Object parameter1, Object parameter2, Object parameter3) {
		super(errorCode, parameter1, parameter2, parameter3);
	}

	public Message(String errorCode, Object parameterArray[]) {
		super(errorCode, parameterArray);
	}

	@Override
	protected String getResourceBundleName() {
		// Resolved on every getMessage call with the message's locale, or with the default locale
		// if none was set.
		return "oracle.pg.common.messages.Messages";
	}

	/**
	 * Shared instance: calling setLocale on it changes the locale that every user of this constant
	 * sees.
	 */
	public static final Message MSG_ERR_ID_CANNOT_BE_NULL = new Message(ERR_ID_CANNOT_BE_NULL);	

}
