package dk.ixmerex.android.cloudcaster.server;

import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.file.ProviderFile;

// One playlist entry as it is handed to the player and the cast device: the file, where to read it from,
// its MIME type and the URL it streams from (the provider's own link or the phone's media server)
public class MediaServerSession {

    public int index;

    private final FileProvider provider;
    private final ProviderFile file;
    private final String mimeType;
    /**
     * url and name are null until their setters run.
     */
    private String url;
    private String name;

    /**
     * Connection threads use the provider and file to open the stream, so both are final.
     */
    public MediaServerSession(FileProvider provider, ProviderFile file, String mimeType) {
        this.provider = provider;
        this.file = file;
        this.mimeType = mimeType;
    }

    public FileProvider getProvider() {
        return provider;
    }

    public ProviderFile getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
