/*
 * Declares an empty final class: it has no fields, methods or explicit constructor.
 */
package dk.ixmerex.android.providers;

public final class ProviderHelpers
{
}
