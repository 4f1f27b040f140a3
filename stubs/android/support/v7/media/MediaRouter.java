/*
 * Stand-in for mediarouter-v7's android.support.v7.media.MediaRouter, which no package registry serves.
 * Written from this app's callers: they only receive a MediaRouter.RouteInfo (the cast device a
 * route leads to) in callbacks, read its name and print it. The routes themselves come from the
 * cast companion library stand-in (com.google.sample.castcompanionlibrary.cast.VideoCastManager).
 */
package android.support.v7.media;

public final class MediaRouter {

    private MediaRouter() {
    }

    /** One route to a media device. */
    public static final class RouteInfo {
        private final String id;
        private final String name;

        public RouteInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        /** The user-visible name of the device. */
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ uniqueId=" + id + ", name=" + name + " }";
        }
    }
}
