/*
 * Declares an enum of five named constants that carry no fields, constructors or methods.
 */
package dk.ixmerex.android.providers;

public enum FileTransferOption
{
    UseTempFileScheme, DeleteOldFileBeforeTransfer, ValidateFileSize, RequiresValidation, SupportNestedFoldersCreation,
}
