/*
 * Kind 1 gets size 3; every other kind keeps size 1.
 */
package DalleVia;

class TypeSpec
{
	public int kind = 0;
	public int scale = 0;
	public int size = 1;

	public TypeSpec(int kind)
	{
		this.kind = kind;
		if (kind == 1)
		{
			size = 3;
		}
	}
}
