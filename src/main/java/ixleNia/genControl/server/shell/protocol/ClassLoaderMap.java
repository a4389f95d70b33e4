/*
 * Creates one TransportClassLoader per client class loader id on first request and reuses it
 * afterwards, all sharing the same logger and transport.
 */
package ixleNia.genControl.server.shell.protocol;

import ixleNia.genControl.Logger;

import java.util.HashMap;

/**
 * One TransportClassLoader for each class loader id that the client names.
 */
class ClassLoaderMap
{
	private final Logger mf_rLogger;
	private final Transport mf_rTransport;
	private final HashMap<Integer, TransportClassLoader> mf_rHashMap = new HashMap<> ();

	ClassLoaderMap (final Logger rLogger, final Transport rTransport)
	{
		mf_rLogger = rLogger;
		mf_rTransport = rTransport;
	}

	synchronized ClassLoader getClassLoader (final int iClassLoader)
	{
		// The method is synchronized because HashMap is not thread safe; this also stops two
		// threads asking for the same new id from building two loaders.
		return mf_rHashMap.computeIfAbsent (Integer.valueOf (iClassLoader), key -> new TransportClassLoader (mf_rLogger, mf_rTransport, iClassLoader));
	}
}
