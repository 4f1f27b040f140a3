package dk.ixmerex.android.providers.file;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.util.FileCopier;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.File;
import java.util.Date;

public class ProviderFileFactory {
    /**
     * Joins the parent path and the child name with exactly one slash before formatPath runs, e.g.
     * "/sdcard" or "/sdcard/" plus "a.txt" both give "/sdcard/a.txt". Without a parent path the
     * name alone is used. A null accountConfig leaves the account type null.
     */
    public static ProviderFile createChildFile(ProviderFile parentFile, String childFileName, boolean isDirectory,
                                               AccountConfig accountConfig) {
        ProviderFile providerFile = new ProviderFile(parentFile, accountConfig == null ? null : accountConfig.getAccountType());
        providerFile.setName(childFileName);
        String path = childFileName;
        if (parentFile != null && parentFile.getPath() != null) {
            if (parentFile.getPath().endsWith("/")) {
                path = parentFile.getPath() + path;
            } else {
                path = parentFile.getPath() + "/" + path;
            }
        }
        providerFile.setPath(StringUtils.formatPath(path, isDirectory));
        providerFile.setDisplayPath(providerFile.getPath());
        providerFile.setDirectory(isDirectory);
        return providerFile;
    }

    public static ProviderFile findChild(ProviderFile parentFile, String childFileName, boolean isDirectory,
                                         AccountConfig accountConfig) {
        // Looks the child up on the local file system. It returns null unless the child exists and
        // its directory flag matches isDirectory, so asking for a directory where a plain file
        // exists gives null.
        File file = new File(createChildFile(parentFile, childFileName, isDirectory, accountConfig).getPath());
        return file.exists() && file.isDirectory() == isDirectory ? fromLocalFile(file, parentFile, accountConfig) : null;
    }

    public static ProviderFile newFileFromPath(String path, boolean isDirectory, AccountConfig accountConfig) {
        ProviderFile providerFile = new ProviderFile(null, accountConfig == null ? null : accountConfig.getAccountType());
        providerFile.setDirectory(isDirectory);
        providerFile.setPath(StringUtils.formatPath(path, isDirectory));
        File file = new File(providerFile.getPath());
        // The name is the last segment of the formatted path.
        providerFile.setName(file.getName());
        return providerFile;
    }

    /**
     * Copies metadata from a local File. For a missing file, length and lastModified are 0, so the
     * modified date becomes the epoch.
     */
    public static ProviderFile fromLocalFile(java.io.File realFile, ProviderFile parent, AccountConfig accountConfig) {
        ProviderFile file = new ProviderFile(parent, accountConfig == null ? null : accountConfig.getAccountType());

        file.setName(realFile.getName());
        file.setPath(realFile.getAbsolutePath());

        file.setSize(realFile.length());
        Date date = new Date(realFile.lastModified());
        file.setModified(date);
        file.setDirectory(realFile.isDirectory());
        file.setHidden(realFile.isHidden());

        return file;
    }
    
    /**
     * Returns the file itself when it is readable. Otherwise it copies the file into the temp
     * directory if copyWithRootPermissions is set, and throws if not.
     */
    public static File getReadableFile(ProviderFile providerFile, boolean tempFileSameExtension, boolean copyWithRootPermissions) throws Exception
    {
        File fileToReturn = new File(providerFile.getPath());

        if (!fileToReturn.canRead())
        {            
            if(copyWithRootPermissions)
            {
                File tempPath = new File(System.getProperty("java.io.tmpdir"));                                                       
                tempPath.mkdirs();

                // Try and copy file to a new temp file in temp directory
                if(tempFileSameExtension) 
                {                
                    // With tempFileSameExtension a uniquely named "fs_temp_" file is tried first,
                    // so an existing file cannot clash with it.
                    File outFileFullPath = File.createTempFile("fs_temp_", ".tmp", tempPath);                
                    if(FileCopier.copy(fileToReturn.getAbsolutePath(), outFileFullPath.getAbsolutePath(), false, false))
                    {
                        if(outFileFullPath.exists()) {
                            return outFileFullPath;
                        }
                    }
                }                
                // The fallback copies into the temp directory itself and then looks for the result
                // under the provider file's own name.
                if(FileCopier.copy(fileToReturn.getAbsolutePath(), tempPath.getAbsolutePath(), false, false))
                {
                    File outFileFullPath = new java.io.File(tempPath, providerFile.getName());
                    if(outFileFullPath.exists()) {
                        return outFileFullPath;
                    }
                }
                
                // Reached when both copies fail or leave no file behind.
                throw new Exception("File can not be read/copied, even with root permissions.");
            } else
            {
                throw new Exception("File can not be read.");
            }
        }
        
        return fileToReturn;
    }    
}
