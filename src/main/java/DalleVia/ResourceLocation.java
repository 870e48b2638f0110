/*
 * Names a resource by path, title, folder and alias; the one-argument constructor uses the path as
 * alias. matches compares ignoring case.
 */
package DalleVia;

class ResourceLocation
{
	public String path;
	public String title;
	public String folder;
	public String alias;

	public ResourceLocation()
	{
		path = "";
		title = "";
		folder = "";
		alias = "";
	}

	public ResourceLocation(String path)
	{
		this.path = path;
		this.title = "";
		this.folder = "";
		alias = path;
	}

	public ResourceLocation(String title, String path, String folder, String alias)
	{
		this.path = path;
		this.title = title;
		this.folder = folder;
		this.alias = alias;
	}

	/**
	 * Joins with one slash: folder "docs" or "docs/" with path "a.txt" gives "docs/a.txt"; an
	 * empty folder gives the path alone.
	 */
	public String getFullPath()
	{
		String path = this.path;
		if (folder.length() > 0 && !folder.endsWith("/"))
			path = "/" + path;

		return folder + path;
	}
	
	public boolean matches(String path)
	{
		return alias.equalsIgnoreCase(path) 
			|| this.path.equalsIgnoreCase(path)
			|| path.equalsIgnoreCase(getFullPath());
	}
}
