package unnamed;

import java.util.Iterator;

/** ************************************************************************************************************************************************************
*  Interface to provide information about a directory listing.
*/
public interface FileListing extends Iterable<FileEntry>
	{
	/** ************************************************************************************************************************************************************
	*  @return the directory name.
	*/
	public String getName();

	/** ************************************************************************************************************************************************************
	*  @return path of the listed folder.
	*/
	public String getPath();

	/** ************************************************************************************************************************************************************
	*  @return a textual description of the listed directory.
	*/
	public String getDescription();

	/** ************************************************************************************************************************************************************
	* 	@return iterator over the file or folder entries.
	*/
	@Override
	public Iterator<FileEntry> iterator();
	}
