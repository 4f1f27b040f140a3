package dk.ixmerex.android.cloudcaster;

// Provider client keys, handed to ProviderFactory by AppInstance: six key/secret pairs and one
// triple. The values are placeholders, not real keys.
class CloudRailKeys {

    static String[] keys = {
            "first-provider-key", "first-provider-secret",
            "second-provider-key", "second-provider-secret",
            "third-provider-key", "third-provider-secret",
            "fourth-provider-key", "fourth-provider-secret",
            "fifth-provider-key", "fifth-provider-secret",
            "sixth-provider-key", "sixth-provider-secret",
            "seventh-provider-key", "seventh-provider-secret", "seventh-provider-client-id"
    };
}
