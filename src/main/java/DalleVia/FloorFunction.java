/*
 * Floors the source text as a decimal, ignoring args: setScale(0, FLOOR) turns 2.7 into 2 and -2.5
 * into -3, and BigDecimal.ZERO is passed as the parse fallback.
 */
package DalleVia;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloorFunction extends FunctionBase implements Function {

    @Override
    public String evaluate(String source, String[] args) throws TdsIoException {
        BigDecimal value = NumberUtil.parseDecimal(source, BigDecimal.ZERO);
        return NumberUtil.format(value.setScale(0, RoundingMode.FLOOR));
    }
}
