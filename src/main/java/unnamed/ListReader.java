package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Entry names of a folder (JSR-75); folders end with '/'. An empty or null path lists the file
 * system roots. Below a root the list starts with the parent entry (string 200944).
 */
public final class ListReader
{
	/** The listed folder as a file URL ending with '/'. */
	public final String source;

	public ListReader(final String path)
	{
		source = path == null || path.length() == 0 ? "file:///" : path.endsWith("/") ? path : AppUtil.concat(path, "/");
	}

	/** A folder that cannot be read lists nothing (but the parent entry). */
	public final Vector list()
	{
		final Vector v = Buffers.newVector();
		try
		{
			Enumeration e;
			if ("file:///".equals(source))
				e = FileSystemRegistry.listRoots();
			else
			{
				final String up = Resources.getString(200944);
				if (up != null)
					v.addElement(up);
				final FileConnection f = (FileConnection)Connector.open(source, Connector.READ);
				try
				{
					e = f.list();
				}
				finally
				{
					f.close();
				}
			}
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
		}
		catch (IOException e)
		{
		}
		return v;
	}
}
