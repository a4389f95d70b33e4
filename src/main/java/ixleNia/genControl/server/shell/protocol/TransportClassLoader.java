package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Loads what the parent cannot supply by fetching bytes over the Transport under the id
 * mf_iClassLoader. Fetched bytes are cached per path.
 */
class TransportClassLoader extends ClassLoader
{
	private final Logger mf_rLogger;
	private final Transport mf_rTransport;
	private final int mf_iClassLoader;
	/**
	 * Maps a resource path to its bytes, for class files and other resources alike. Entries are
	 * never removed.
	 */
	private final HashMap mf_rHashMap = new HashMap ();

	TransportClassLoader (final Logger rLogger, final Transport rTransport, final int iClassLoader)
	{
		mf_rLogger = rLogger;
		mf_rTransport = rTransport;
		mf_iClassLoader = iClassLoader;
	}

	public Class loadClass (final String strClass) throws ClassNotFoundException
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<loadClass (" + strClass + ")>");
		}

		// The standard ClassLoader routes this through loadClass (name, false), so each request is
		// logged twice.
		return super.loadClass (strClass);
	}

	protected Class loadClass (final String strClass, final boolean bResolve) throws ClassNotFoundException
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<loadClass (" + strClass + "," + bResolve + ")>");
		}

		final Class rClass = super.loadClass (strClass, bResolve);

		if (rClass != null)
		{
			if (mf_rLogger.load)
			{
				mf_rLogger.load (this, "<loadClass (" + strClass + "," + bResolve + ") - found in: " + rClass.getClassLoader () + ">");
			}
		}
		return rClass;
	}

	/**
	 * Reached only after parent delegation fails. For example, "a.b.C" is fetched as
	 * "a/b/C.class". Any failure, including transport errors and interruption, is rethrown as
	 * ClassNotFoundException with the cause attached.
	 */
	protected Class findClass (final String strClass) throws ClassNotFoundException
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<findClass (" + strClass + ")>");
		}

		try
		{
			final String strPath = strClass.replace ('.', '/').concat (".class");
			final byte [] aClass = getResourceBytes (strPath);

			if (mf_rLogger.load)
			{
				mf_rLogger.load (this, "<defineClass (" + strClass + ")> - begin");
			}
			final Class rClass = defineClass (strClass, aClass, 0, aClass.length);
			if (mf_rLogger.load)
			{
				mf_rLogger.load (this, "<defineClass (" + strClass + ")> - end");
			}

			return rClass;
		}
		catch (final Exception e)
		{
			if (mf_rLogger.load)
			{
				mf_rLogger.load (this, e);
			}

			throw new ClassNotFoundException (strClass, e);
		}
	}

	/**
	 * Synchronized over the remote fetch too, so one loader fetches one path at a time. A second
	 * caller for the same path then finds it cached. A null result is stored but looks like a
	 * miss, so it is fetched again.
	 */
	private synchronized byte [] getResourceBytes (final String strPath) throws InterruptedException, IOException, Exception
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "getResourceBytes (" + strPath + ")");
		}

		final byte [] aClass = (byte []) mf_rHashMap.get (strPath);
		if (aClass != null)
		{
			if (mf_rLogger.load)
			{
				mf_rLogger.load (this, "getResourceBytes (" + strPath + ") - found in cash");
			}
			return aClass;
		}

		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "getResourceBytes (" + strPath + ") - needs to be retrieved ...");
		}
		final byte [] aResource = mf_rTransport.getResourceBytes (mf_iClassLoader, strPath);
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "getResourceBytes (" + strPath + ") - ... retrieved");
		}
		mf_rHashMap.put (strPath, aResource);
		return aResource;
	}

	/**
	 * This and the overrides below only log and delegate.
	 */
	public URL getResource (final String strUrl)
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<getResource (" + strUrl + ")>");
		}

		return super.getResource (strUrl);
	}

	protected URL findResource (final String strUrl)
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<findResource (" + strUrl + ")>");
		}

		return super.findResource (strUrl);
	}

	protected Enumeration findResources (final String strUrl) throws IOException
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<findResources (" + strUrl + ")>");
		}

		return super.findResources (strUrl);
	}

	public InputStream getResourceAsStream (final String strPath)
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<getResourceAsStream (" + strPath + ")>");
		}

		// The normal lookup runs first; the transport is asked only when it returns null.
		final InputStream rInputStream = super.getResourceAsStream (strPath);
		if (rInputStream != null)
		{
			return rInputStream;
		}

		try
		{
			final byte [] aResource = getResourceBytes (strPath);

			return new ByteArrayInputStream (aResource);
		}
		catch (final Exception e)
		{
			if (mf_rLogger.load)
			{
				mf_rLogger.load (this, e);
			}
		}

		// Fetch failures are logged and reported as null, as getResourceAsStream expects.
		return null;
	}

	protected Package definePackage (final String strName, final String strSpecTitle, final String strSpecVersion, final String strSpecVendor, final String strImplTitle, final String strImplVersion, final String strImplVendor, final URL rSealBase) throws IllegalArgumentException
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<definePackage (" + strName + "," + strSpecTitle + "," + strSpecVersion + "," + strSpecVendor + "," + strImplTitle + "," + strImplVersion + "," + strImplVendor + "," + rSealBase + ")>");
		}

		return super.definePackage (strName, strSpecTitle, strSpecVersion, strSpecVendor, strImplTitle, strImplVersion, strImplVendor, rSealBase);
	}

	protected Package getPackage (final String strName)
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<getPackage (" + strName + ")>");
		}

		return super.getPackage (strName);
	}

	protected Package [] getPackages ()
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<getPackages ()>");
		}

		return super.getPackages ();
	}

	protected String findLibrary (final String strName)
	{
		if (mf_rLogger.load)
		{
			mf_rLogger.load (this, "<findLibrary (" + strName + ")>");
		}

		return super.findLibrary (strName);
	}
}
