package DalleVia;

public class IfTrueFunction extends FunctionBase implements Function
{
    @Override
    public String evaluate( String c, String[] args ) throws TdsIoException
    {
        // With no arguments this returns "true" or "false". One argument overrides only the true
        // value.
        String vt = args != null && args.length > 0 ? args[0] : "true";
        String vf = args != null && args.length > 1 ? args[1] : "false";

        // An empty or null condition always selects the false value.
        return (!StringUtil.isEmpty( c ) && StringUtil.isTrue( c )) ? vt : vf;
    }
}
