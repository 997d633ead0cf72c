/* Stand-in for the maker's file utilities: content types of workspace files, files of a plug-in. */
package com.bea.workshop.common.util.fileio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * File helpers for workspace files and plug-in bundles.
 */
public class EclipseFileUtil
{
  /**
   * @return true if the workspace's content type of the file is the given one or a kind of it;
   *         false for a missing file or a file without content type
   */
  public static boolean isContentType(IFile file, String contentTypeId)
  {
    IContentType wanted = Platform.getContentTypeManager().getContentType(contentTypeId);
    if (wanted == null || !file.exists())
      return false;
    try
    {
      IContentDescription description = file.getContentDescription();
      return description != null && description.getContentType() != null
        && description.getContentType().isKindOf(wanted);
    }
    catch (CoreException e)
    {
      return false;
    }
  }

  /**
   * Returns a file of the plug-in's bundle as a java.io.File (a packed bundle's entry is extracted
   * by the framework).
   *
   * @param path the path inside the bundle, e.g. "/resources/x.properties"
   * @throws FileNotFoundException if the bundle has no such entry
   */
  public static File getFileFromPlugin(Plugin plugin, String path) throws IOException
  {
    URL entry = FileLocator.find(plugin.getBundle(), new Path(path), null);
    if (entry == null)
      throw new FileNotFoundException(path + " in " + plugin.getBundle().getSymbolicName());
    return new File(FileLocator.toFileURL(entry).getPath());
  }
}
