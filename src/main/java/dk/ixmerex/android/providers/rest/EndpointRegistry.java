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

	public void addGetPath(Type c, String path) {
		putPath(getPaths, c, path);
	}
	private void putPath(HashMap<Type, String> collection, Type c, String path) {
		if (!path.startsWith("/"))
			path = "/" + path;
		collection.put(c, path);
	}

	public String resolvePath(HashMap<Type, String> paths, Type c)
	{
		String path;
		if (paths != null && paths.containsKey(c))
			path = paths.get(c);
		else {
			path = getPaths.get(c);
			if (path == null)
				throw new IllegalArgumentException();
		}
		
		return path;
	}

	private String withBaseUrl(String partialUrl)
	{
		return baseUrl + partialUrl;
	}

	public String buildUrl(Type moveClass) {
		return withBaseUrl(resolvePath(movePaths, moveClass));
	}
	
}
