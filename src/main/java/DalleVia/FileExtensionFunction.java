package DalleVia;

public class FileExtensionFunction extends FunctionBase implements Function
{
    /**
     * Returns the file extension part of the file name, including the dot.
     * 
     * @param value The file name.
     * @return The file extension string.
     */
    @Override
    public String evaluate(String value, String[] paramList) throws FunctionException
    {
        if (StringUtil.isBlank(value))
        {
            return ("");
        }
        
        // Directories are removed first, so a dot in a folder name is not taken as the extension.
        FileNameFunction nameFunction = new FileNameFunction();
        String fileName = nameFunction.evaluate(value, null);
        int i = fileName.lastIndexOf('.');
        
        if (i < 0)
        {
            return ("");
        }
        
        // Only the last dot counts, so "a.tar.gz" gives ".gz", and a name ending in a dot gives
        // ".".
        return fileName.substring(i);
    }
}
