/*
 * Opens a URL in the system browser when constructed: Desktop.browse is used where supported and
 * not on Linux, xdg-open on Linux, and the open command otherwise, whose exit code is checked.
 * Failures are printed, never thrown.
 */
package cyvavo.engine.web;

import java.awt.Desktop;
import java.net.URI;

import org.apache.commons.lang3.SystemUtils;

public class Browser
{
	public Browser(String url)
	{
		// Backslashes are illegal in a URI, so Windows paths have them turned into slashes first.
		url = url.replaceAll("\\\\", "/");
		
		// Browser on Windows / Mac:
		if (Desktop.isDesktopSupported() && !SystemUtils.IS_OS_LINUX)
		{		
			Desktop desktop = Desktop.getDesktop();
			
			try { desktop.browse(new URI(url));	}
			catch (Exception e)	{ System.out.println("Can't open htmlViewTemp file: " + url + "\n" + e.getMessage()); }
		}	
		else
		{
			try
			{
				// Browser on Linux:
				if (SystemUtils.IS_OS_LINUX) Runtime.getRuntime().exec(new String[]{"xdg-open", url});
				
				// Browser on Mac:
				else
				{
					ProcessBuilder pb = new ProcessBuilder("open", url);
					
					Process p = pb.start();
				
					int err = p.waitFor();
				
					if (err != 0) throw new Exception("Can't open file: " + url); 				
				}
			}
			catch (Exception e)	{ System.out.println("Can't open htmlViewTemp file: " + url + "\n" + e.getMessage()); }
		}
	}
}
