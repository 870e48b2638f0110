/*
 * Maps English error templates to Japanese translations and builds ApiExceptions through
 * ErrorFactory, using the shared INSTANCE as the localizer. The English template text is itself
 * the lookup key, so a message is translated only when it matches a key exactly, placeholders
 * included.
 */
package DalleVia;

import java.util.Hashtable;

public class ErrorMessages implements MessageLocalizer {

	public static ErrorMessages INSTANCE = new ErrorMessages();

	private Hashtable<String, String> messages = null;
	
	protected ErrorMessages() {
		messages = new Hashtable<String, String>();
		
		/* Japanese Translations */
		messages.put(
			"The field {0} is required to have a value in order to execute {1}.",
			"{1} を実行するには、フィールド {0} に値が設定されている必要があります。");		
		messages.put(
			"The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.",
			"操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");		
		messages.put(
			"The operation {0} expects a single value for the attribute {1}. More than one value was provided.",
			"操作{0}は、属性{1}のために1つのみの値を必要とします。1つ以上の値が指定されました。");		
		messages.put(
			"At least one attribute matching {0} is required to call the operation {1}.",
			"操作{1}を呼び出すには、{0}に一致する最低1つの属性が必要です。");		
	}

	@Override
	public String localize(String lang, String message) {
		String rv = message;
		if (lang.equals(ErrorFactory.LANGUAGE_JAPANESE)) {
			String s = messages.get(message);
			if (!CommonUtils.isEmpty(s)) {
				rv = s;
			}
		}
		return rv;
	}
	
	public static ApiException createError(String lang, String message, Object ...args) {
		return ErrorFactory.createError(INSTANCE, lang, message, args);
	}

}
