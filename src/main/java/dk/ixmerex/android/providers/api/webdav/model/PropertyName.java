/*
 * Keys for the properties map held by each DavResponse.
 */
package dk.ixmerex.android.providers.api.webdav.model;

public enum PropertyName {
    DisplayName,
    ContentLength,
    ContentType,
    LastModified,
    CreationDate,
    ResourceType,
    ETag,
    LockDisovery,
    Source,
    SupportedLock
}
