/*
 * Builds the set of file suffixes declared by the providers of all registered ImageIO writers,
 * then accepts directories and files whose text after the last dot is in that set; annexArray
 * hands the same suffixes out as an array.
 */
package galdeNor.gui;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import javax.swing.filechooser.FileFilter;

import galdeNor.locale.Locale;

/** FileFilter for supporting the image saving functionality.
 */
public class ImageTypeFilter extends FileFilter
{	private HashSet<String> suffixlist;
	private Locale locale;

	public ImageTypeFilter()
	{	super();
		suffixlist = new HashSet<String>();
		locale = new Locale();
		
		String[] formats = ImageIO.getWriterFormatNames();
		for (String format: formats)
		{	Iterator<ImageWriter> itr = ImageIO.getImageWritersByFormatName(format);
			while (itr.hasNext())
			{	ImageWriter iw = itr.next();
				ImageWriterSpi spi = iw.getOriginatingProvider();
				if (spi != null)
				{	String[] suffix = spi.getFileSuffixes();
					// The HashSet keeps each suffix once, even when several formats or writers
					// declare it.
					for (String s: suffix) suffixlist.add(s);
				}
			}
		}
	}

/*implementation of abstract methods*/
	@Override
	public String getDescription() {
		return locale.__("ImageTypeFilter.description");
	}

	public Object[] annexArray()
	{	return suffixlist.toArray();
	}
	
	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String s = f.toString();
		int idx = s.lastIndexOf(".");
		if (idx > 0)
		{	String suffix = s.substring(idx+1);
			if (suffixlist.contains(suffix)) return true;
		}
		return false;
	}
}
