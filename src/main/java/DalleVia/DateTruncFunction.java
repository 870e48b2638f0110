/*
 * Rewrites a DATE_TRUNC or DATE_TRUNC2 call into DATEADD(part, DATEDIFF(part, base, value), base).
 * DATEDIFF counts whole units from a base, and DATEADD adds that count back to the same base.
 * matches picks out the calls and translate builds the replacement tree. With one argument the
 * part defaults to dd. With two, the first must be a name from dateParts, and second or
 * millisecond parts use the value's own date as the base instead of a fixed time literal.
 */
package DalleVia;

/**
 * Transforms DATE_TRUNC into DATEADD/DATEDIFF functions
 */
class DateTruncFunction extends FunctionTranslator {
    /**
     * The constructor sets this as functionName; matches also accepts plain DATE_TRUNC.
     */
    private String dateTruncName = "DATE_TRUNC2";
    private String[] dateParts = {
            "year", "yyyy", "yy",
            "quarter", "qq", "q",
            "month", "mm", "m",
            "day", "dd", "d",
            "hour", "hh",
            "minute", "mi", "n",
            "second", "ss", "s",
            "millisecond", "ms"
    };
    /**
     * The subset of dateParts whose base is built from the value itself rather than from the time
     * literal.
     */
    private String[] secondParts = {
            "second", "ss", "s",
            "millisecond", "ms"
    };

    public DateTruncFunction() {
        this.functionName = dateTruncName;
    }

    @Override
    public SqlExpression translate(SqlElement element) throws Exception {
        ExpressionList<SqlExpression> args = ((FunctionCall) element).getArguments();

        //Check for invalid syntax and drop back out if we can't translate it.
        if (args.size() != 2 && args.size() != 1) {
            return super.translate(element);
        }

        boolean noConvert = false;

        SqlExpression dateTruncType;	//the type we're getting datediff for
	    SqlExpression dateValue;		//the date value to truncate
        SqlExpression timeOffsetFrom;	//The offset we should use to find intervals from.

        if (args.size() == 2) {			//First argument is datetime type, 2nd is date
            dateTruncType = args.get(0);
            dateValue = args.get(1);


            String type = null;
            if (dateTruncType instanceof NameExpression)
                type = ((NameExpression) args.get(0)).getName();

            //Check that the type is actually a date type.
            boolean isDateType = false;
            // The comparison ignores case, so YEAR and Year both pass; a name outside the list
            // raises an exception here instead of going back to super.translate.
            for (String dp : dateParts) {
                if (StringUtil.equalsIgnoreCase(type, dp)) {
                    isDateType = true;
                    break;
                }
            }
            if (!isDateType)   //it's not a date type, drop back out
                throw Messages.createException("Unsupported date type: " + type);

            //Second and millisecond parts are measured from the date itself
            for (String dp : secondParts) {
                if (StringUtil.equalsIgnoreCase(type, dp))
                    noConvert = true;
            }

        } else {
            // One argument means truncation to the day, so DATE_TRUNC(x) is handled as
            // DATE_TRUNC(dd, x).
            dateTruncType = new Literal(LiteralType.UNKNOWN, "dd");
            dateValue = args.get(0);
        }

        //setup the offset.
        if (!noConvert)
            timeOffsetFrom = new Literal(LiteralType.STRING, "00:00:00");
        else {
            // This branch is reached only with two arguments, because noConvert is set only in
            // that branch, so args.get(1) is the value being truncated; the base becomes
            // CONVERT(varchar, CAST(value AS date), 23).
            ExpressionList castArgs = new ExpressionList(2);
            castArgs.add(args.get(1));  //don't format it, just cast it to a date.
            castArgs.add(new Literal(LiteralType.UNKNOWN, "date"));

            FunctionCall castFunc = new FunctionCall("CAST", castArgs);

            //Use convert/cast to the date as the offset
            ExpressionList fArgs = new ExpressionList(3);
            fArgs.add(new DataTypeName("varchar"));
            fArgs.add(castFunc);
            fArgs.add(new Literal(LiteralType.UNKNOWN, "23"));
            timeOffsetFrom = new FunctionCall("CONVERT", fArgs);
        }

        //Inner datediff function
        ExpressionList datediffArgs = new ExpressionList(3);
        datediffArgs.add(dateTruncType);	//date part we're getting
        datediffArgs.add(timeOffsetFrom);	//date we're comparing to
        datediffArgs.add(dateValue);			//date we're comparing
        FunctionCall datediffFunc = new FunctionCall("DATEDIFF", datediffArgs);

        //Outer dateadd function
        ExpressionList dateaddArgs = new ExpressionList(3);
        dateaddArgs.add(dateTruncType);  //first arg is the datatype (year, month)
        dateaddArgs.add(datediffFunc);   //second arg is the number
        dateaddArgs.add(timeOffsetFrom);    //third arg is the time to from.  Must be the same otherwise results are just wrong
        // For example DATE_TRUNC(month, d) becomes DATEADD(month, DATEDIFF(month, '00:00:00', d),
        // '00:00:00'); the result keeps the declared return type of the original call.
        FunctionCall dateaddFunc = new FunctionCall("DATEADD", element.getReturnType(), dateaddArgs); //keeps the return type of the original function

        return dateaddFunc;
    }

    /**
     * Anything that is not a FunctionCall never matches, and the name check ignores case.
     */
    @Override
    public boolean matches(SqlElement element) {
        //accept anything that is named after this function
        if (element instanceof FunctionCall)
            return StringUtil.equalsIgnoreCase(element.getName(), dateTruncName) || StringUtil.equalsIgnoreCase(element.getName(), "DATE_TRUNC");

        return false;
    }
}
