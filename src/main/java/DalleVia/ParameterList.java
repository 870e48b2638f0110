package DalleVia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters of one statement, in the order of their markers.
 */
public class ParameterList implements Iterable<Parameter> {
	private final List<Parameter> items = new ArrayList<Parameter>();

	public void add(Parameter parameter) {
		items.add(parameter);
	}

	public int size() {
		return items.size();
	}

	public Parameter get(int index) {
		return items.get(index);
	}

	@Override
	public Iterator<Parameter> iterator() {
		return items.iterator();
	}
}
