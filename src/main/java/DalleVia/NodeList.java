/*
 * Keeps nodes in insertion order and hands copy, bind and write to each in turn.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of nodes, written with ", " between them.
 */
final class NodeList<T extends SqlNode> implements Iterable<T> {
	private final List<T> items = new ArrayList<T>();

	void add(T item) {
		items.add(item);
	}

	int size() {
		return items.size();
	}

	/**
	 * Returns the backing list itself, so changes made through it change this list.
	 */
	List<T> getItems() {
		return items;
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	@SuppressWarnings("unchecked")
	NodeList<T> copy() {
		NodeList<T> list = new NodeList<T>();
		for (T item : items) {
			list.add((T) item.copy());
		}
		return list;
	}

	void bind(ParameterList params, DateFormatOptions options) {
		for (T item : items) {
			item.bind(params, options);
		}
	}

	/**
	 * The separator goes before every item but the first; an empty list writes nothing.
	 */
	void write(SqlWriter writer) {
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				writer.text(", ");
			}
			items.get(i).write(writer);
		}
	}
}
