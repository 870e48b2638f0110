package DalleVia;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a number as US currency with an optional number of fraction digits.
 */
public class CurrencyFormatFunction extends FunctionBase implements Function
{
    /**
     * Formats a number as US currency.
     */
    @Override
    public String evaluate(String value, String[] params) throws FunctionException
    {
        // Two fraction digits apply when no parameter is given or it does not parse as an int.
        int maxDigits = 2;
        
        if (params != null && params.length > 0)
        {
            maxDigits = StringUtil.toInt(params[0], 2);
        }

        // Input that is not a number formats as zero, for example "$0.00".
        BigDecimal num = NumberUtil.parseDecimal(value, BigDecimal.ZERO);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        
        // A negative digit count keeps the locale default fraction digits; zero drops the fraction
        // entirely, so 12.5 gives "$13" under the format's rounding.
        if (maxDigits >= 0)
        {
            format.setMaximumFractionDigits(maxDigits);
            format.setMinimumFractionDigits(maxDigits);
        }

        return format.format(num);
    }
}
