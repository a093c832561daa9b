package app.accessibility;

import android.content.Context;

import app.db.HttpServer;

public class HotspotMonitor {

    /**
     * What the file server asks of its owner: the context its assets and folders come from.
     */
    public interface Owner {
        Context getContext();
    }

    /**
     * Server settings of the owner. outer answers for the owner; it is the object itself unless the
     * host sets another.
     */
    public static abstract class AppBase extends HttpServer.ServerSettings implements Owner {
        public Owner outer = this;
    }
}
