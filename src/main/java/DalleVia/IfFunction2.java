/*
 * Maps a condition string to one of two messages, by default "true" and "false", replaced by the
 * first two arguments when given.
 */
package DalleVia;

public class IfFunction2 extends FunctionBase implements Function {
    @Override
    public String process(String val, String[] func_args) throws TdsIoException {
        String true_msg = "true";
        String false_msg = "false";

        if (func_args != null) {
            if (func_args.length > 0)
                true_msg = func_args[0];
            if (func_args.length > 1)
                false_msg = func_args[1];
        }

        // Null or empty input gives the false message without evaluation, so "" with {"yes","no"}
        // returns "no".
        if(StringUtil.isNullOrEmpty(val))
            return false_msg;

        return (DateFormatter.evaluate(StringUtil.normalize(val,1)) ? true_msg : false_msg);
    }
}
