/*
 * Counts non-overlapping occurrences of extraArgs[0] in arg1, resuming the search after each
 * match; "aaaa" with "aa" gives 2, and an empty substring gives 0.
 */
package DalleVia;

public class SubstringCountFunction extends FunctionBase implements Function
{
  @Override
  public String evaluate(String arg1, String[] extraArgs) throws TdsIoException
  {
    if (extraArgs.length < 1)
    {
      throw new TdsIoException(StringUtil.getClassName(this),
          "You must set at least one parameter.");
    }

    int count = 0;
    int index = 0;
    String substr = extraArgs[0];

    for (int subIndex = 0; (!StringUtil.isEmpty(substr))
        && ((subIndex = arg1.indexOf(substr, index)) != -1); index = subIndex + substr.length())
    {
      count++;
    }

    return StringUtil.valueOf(count);
  }
}
