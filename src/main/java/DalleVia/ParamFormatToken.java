package DalleVia;

import java.util.List;

/**
 * PARAMFMT (236) with its parameters and, once read, their values.
 */
class ParamFormatToken extends Token {
	int length;
	int count;
	List params;

	ParamFormatToken(int length, int count, List params) {
		super(236);
		this.length = length;
		this.count = count;
		this.params = params;
	}
}
