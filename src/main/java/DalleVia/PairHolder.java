/*
 * Holds two text buffers exposed as strings. clone is Object's shallow copy, so clones share both
 * buffers.
 */
package DalleVia;

public class PairHolder implements Cloneable
{
	private TextBuffer first = new TextBuffer();
	private TextBuffer second = new TextBuffer();

	public String getFirst()
	{
		return first.getText();
	}
	public String getSecond()
	{
		return second.getText();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
