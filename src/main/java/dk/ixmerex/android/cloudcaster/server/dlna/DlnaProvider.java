/*
 * Exposes the ContentDirectory of a UPnP/DLNA media server as a browsable file provider.
 * getRootFolder builds the starting folder from the root id and name given to the constructor.
 * listFiles sends a blocking Browse action for a folder's string id to the stored service, parses
 * the DIDL-Lite reply, and turns each container into a directory and each item into a file through
 * containerToFile and itemToFile. Each child keeps its object id for the next Browse and builds
 * its display path by appending to its parent's, so folders are reached by walking down from the
 * root. Items keep their resource URL as path, and getFileLink hands that URL out directly.
 */
package dk.ixmerex.android.cloudcaster.server.dlna;

import android.annotation.SuppressLint;

import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.request.HttpRequestData;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

public class DlnaProvider extends ProviderBase {

	/**
	 * Remote ContentDirectory service that every Browse call in listFiles goes to; listFiles calls
	 * getAction on it without a null check.
	 */
	private Service service = null;
	private String rootName = "";
	/**
	 * Object id of the server's root container; "0" is the ContentDirectory root id, and the
	 * constructor always replaces it.
	 */
	private String rootId = "0";
	
	public DlnaProvider(AccountConfig accountConfig, Service service, String rootName, String rootId) {
		super(accountConfig);
		this.service = service;
		this.rootName = rootName;
		this.rootId = rootId;
	}

	@Override
	public ProviderFile getChildFile(ProviderFile parent, String filename) {
		return null;
	}

	@Override
	public ProviderFile getFileByPath(String path, boolean cache) {
		return null;
	}

	@Override
	public InputStream openInputStream(ProviderFile file) {
		return null;
	}

	@Override
	public HttpRequestData getFileLink(ProviderFile file) {
		// The path is the resource URL from the DIDL reply, so the link points straight at the
		// media server; the content type and name come from itemToFile.
		return new HttpRequestData(file.getPath(), file.getContentType(), null, file.getName(), null, null);
	}

	@Override
	public String getFileUrl(ProviderFile file) {
		return "DLNA:/" + file.getDisplayPath();
	}

	@Override
	public RemoteFileInfo getQuota(boolean cache) {
		return null;
	}

	@Override
	public ProviderFile getRootFolder() {
		// The root has no parent. Its string id, not its path, is what listFiles sends as
		// ObjectID. A rootName of "Media" gives the display path "/Media/", and the trailing slash
		// lets children append their names directly.
		ProviderFile rootFolder = new ProviderFile(null, AccountType.Dlna);
		rootFolder.setPath("/");
		rootFolder.setStringId(rootId);
		rootFolder.setDisplayPath("/"+ rootName +"/");
		rootFolder.setDirectory(true);
		return rootFolder;				
	}

	@Override
	public List<ProviderFile> listFiles(ProviderFile currentFolder,
			boolean cache) throws Exception {
		List<ProviderFile> out = new ArrayList<ProviderFile>();
		Action action = this.service.getAction("Browse");
        ActionInvocation actionInvocation = new ActionInvocation(action);
        // The folder's string id, set by getRootFolder or containerToFile, selects the container
        // whose children are returned.
        actionInvocation.setInput("ObjectID", currentFolder.getStringId());
        actionInvocation.setInput("BrowseFlag", BrowseFlag.DIRECT_CHILDREN.toString());
        // "*" asks for all properties, which itemToFile needs for size, protocol info and album
        // art.
        actionInvocation.setInput("Filter", "*");
        // One page is requested, starting at index 0 and holding at most 999 entries; no further
        // pages are fetched.
        actionInvocation.setInput("StartingIndex", new UnsignedIntegerFourBytes(0));
        actionInvocation.setInput("RequestedCount", new UnsignedIntegerFourBytes(999));
        // A null argument means no sort criteria are sent, so the server decides the order.
        actionInvocation.setInput("SortCriteria", SortCriterion.toString(null));
        // ActionCallback.Default runs the invocation on the calling thread through the app's
        // shared control point, so listFiles blocks until the server answers or the call fails.
        new ActionCallback.Default(actionInvocation, AppInstance.getUpnpService().getControlPoint()).run();

		// A failure is recorded on the invocation rather than thrown by run, so it is rethrown
		// here before any output is read.
		if (actionInvocation.getFailure() != null) {
			throw actionInvocation.getFailure();
		}
        // Outputs are read by their ContentDirectory argument names; the casts expect the three
        // counts as four-byte unsigned integers.
        BrowseResult browseResult = new BrowseResult(
            actionInvocation.getOutput("Result").getValue().toString(),
            (UnsignedIntegerFourBytes) actionInvocation.getOutput("NumberReturned").getValue(),
            (UnsignedIntegerFourBytes) actionInvocation.getOutput("TotalMatches").getValue(),
            (UnsignedIntegerFourBytes) actionInvocation.getOutput("UpdateID").getValue()
        );
        
        // A result that is empty by count or by XML length returns the empty list without parsing.
        if (browseResult.getCountLong() > 0 && browseResult.getResult().length() > 0) {
            DIDLParser dp = new DIDLParser();
            DIDLContent data;
            try {
                data = dp.parse(browseResult.getResult());
                // Containers are added before items, so directories come first, each group in
                // server order.
                for (Container container : data.getContainers()) {
                	out.add(containerToFile(currentFolder, container));
                }
                for (Item item : data.getItems()) {
                	out.add(itemToFile(currentFolder, item));
                }
            } 
            catch (Exception ex) {
            	// Any parse or conversion error, including one from containerToFile or itemToFile,
            	// is wrapped with the original cause kept.
            	throw new Exception("Can't parse DIDL XML response: " + ex, ex);
            }
		}
		return out;
	}

	/**
	 * Builds a directory entry with no path, since its id drives later Browse calls. A parent of
	 * "/Media/" and a title of "Music" give the display path "/Media/Music/". Album art, when
	 * present, becomes the thumbnail.
	 */
	private ProviderFile containerToFile(ProviderFile parent, Container container) {
		ProviderFile file = new ProviderFile(parent, AccountType.Dlna);
		file.setName(container.getTitle());
		file.setStringId(container.getId());
		file.setDirectory(true);
		file.setDisplayPath(parent.getDisplayPath() + file.getName() + "/");
		URI albumArtURI = container.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		if (albumArtURI != null) {
			file.setThumbnailLink(albumArtURI.toString());
		}
		return file;
	}

	@SuppressLint("DefaultLocale")
	private ProviderFile itemToFile(ProviderFile parent, Item item) {
		String itemMime = "";
		ProviderFile file = new ProviderFile(parent, AccountType.Dlna);
		// Only the first resource is used; its value is the media URL, stored as the path.
		Res res = item.getFirstResource();
		file.setPath(res.getValue());
		file.setStringId( item.getId() );
		file.setDirectory(false);
		// The extension comes from the URL, so ".../song.mp3" gives "mp3".
		String ext = FilenameUtils.getExtension(file.getPath());
		if (res.getSize() != null) {
			file.setSize(res.getSize());
		}
		if (res.getProtocolInfo() != null && res.getProtocolInfo().getContentFormatMimeType() != null) {
			itemMime = res.getProtocolInfo().getContentFormatMimeType().toString();
			file.setDescription(itemMime);
			file.setContentType(itemMime);
		}
		// A title of "Song" and an extension of "mp3" give "Song.mp3"; a URL without an extension
		// keeps the bare title.
		file.setName(ext == null || ext.length() == 0 ? item.getTitle() : item.getTitle() + "." + ext);
		file.setDisplayPath(parent.getDisplayPath() + file.getName());
		URI albumArtURI = item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		if (albumArtURI != null) {
			file.setThumbnailLink(albumArtURI.toString());
		}
		// Fall back to a generic mime type for audio, video and image items
		if (item instanceof AudioItem && !itemMime.toLowerCase().contains("audio")) {
			file.setContentType("audio/*");
		}
		else if (item instanceof VideoItem && !itemMime.toLowerCase().contains("video")) {
			file.setContentType("video/*");
		}
		else if (item instanceof ImageItem && !itemMime.toLowerCase().contains("image")) {
			file.setContentType("image/*");
		}
		return file;
	}
	
	

}
