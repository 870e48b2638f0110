/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as hex text; process
 * itself returns its input unchanged.
 */
package DalleVia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestFunction extends FunctionBase implements Function {
    @Override
    public String process(String val, String[] func_args) throws TdsIoException {
        return val;
    }

    public String digest2(String val, String[] func_args, String algorithm) throws TdsIoException {
        String result;

        if (StringUtil.isNullOrEmpty(algorithm)) {
            throw new TdsIoException(StringUtil.getClassName(this), "An algorithm must be provided ");
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The input is hashed as UTF-8 bytes, so the same text gives the same digest whatever
            // the platform charset is.
            byte[] rawdata = digest.digest(val.getBytes(StandardCharsets.UTF_8));

            //Argument: lowercase (bool)
            if(func_args.length > 0 && !StringUtil.toBoolean(func_args[0], true))
                result = StringUtil.toUpperCase(StringUtil.bytesToHex(rawdata, true));
            else
                result = StringUtil.toHexString(rawdata);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, is rethrown as TdsIoException
            // carrying only the original message.
            throw new TdsIoException(StringUtil.getClassName(this), e.getMessage());
        }

        return result;
    }
}
