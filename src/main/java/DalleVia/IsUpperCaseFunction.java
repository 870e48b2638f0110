/*
 * Returns the first parameter (default "true") when every character of value is upper case, and
 * otherwise the second parameter (default "false").
 */
package DalleVia;

public class IsUpperCaseFunction extends FunctionBase implements StringFunction {

	@Override
	public String evaluate(String value, String[] parms) throws ApiException {
		String rv;
		String trueValue = (parms!=null && parms.length>0) ? parms[0] : "true";
		String falseValue = (parms!=null && parms.length>1) ? parms[1] : "false";
		
		// An empty value yields the false result. A digit, space or lowercase letter also does;
		// for example, "AB1" gives falseValue.
		if (CommonUtils.isEmpty(value))
			rv = falseValue;
		else {
			rv = trueValue;
			for (int i=0; i<value.length(); i++) {
				char chr = value.charAt(i);
				if (!Character.isUpperCase(chr)) {
					rv = falseValue;
					break;
				}
			}
			
		}
		return rv;
	}

}
