/*
 * Maps Java types to URL paths and joins a resolved path onto a fixed base URL. Each stored path
 * gets a leading slash if it lacks one, and resolvePath checks the given map before falling back
 * to the GET map.
 */
package dk.ixmerex.android.providers.rest;

import java.lang.reflect.Type;
import java.util.HashMap;

public class EndpointRegistry {
	
	private final HashMap<Type, String> getPaths;
	private final HashMap<Type, String> postPaths;
	private final HashMap<Type, String> putPaths;
	private final HashMap<Type, String> copyPaths;
	private final HashMap<Type, String> deletePaths;
	private final HashMap<Type, String> movePaths;
	
	private String baseUrl;

	public EndpointRegistry(String baseUrl)
	{
		this.getPaths = new HashMap<Type, String>();
		this.postPaths = new HashMap<Type, String>();
		this.putPaths = new HashMap<Type, String>();
		this.copyPaths = new HashMap<Type, String>();
		this.deletePaths = new HashMap<Type, String>();
		this.movePaths = new HashMap<Type, String>();
		this.baseUrl = baseUrl;
	}

	public void addGetPath(Type type, String path) {
		putPath(getPaths, type, path);
	}
	/**
	 * Adds a missing slash, so "items" and "/items" both store as "/items"; a null path throws
	 * from startsWith.
	 */
	private void putPath(HashMap<Type, String> collection, Type type, String path) {
		if (!path.startsWith("/"))
			path = "/" + path;
		collection.put(type, path);
	}

	public String resolvePath(HashMap<Type, String> paths, Type type)
	{
		String path;
		// A type found in neither map throws IllegalArgumentException rather than returning null.
		if (paths != null && paths.containsKey(type))
			path = paths.get(type);
		else {
			path = getPaths.get(type);
			if (path == null)
				throw new IllegalArgumentException();
		}
		
		return path;
	}

	private String withBaseUrl(String partialUrl)
	{
		return baseUrl + partialUrl;
	}

	public String buildUrl(Type type) {
		// movePaths is checked first, then the GET map; with base "root" and GET path "/items" the
		// result is "root/items".
		return withBaseUrl(resolvePath(movePaths, type));
	}
	
}
