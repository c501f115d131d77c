/*
 * Static shortcut that checks connectivity with the context stored in G.context, so callers need
 * no Context of their own.
 */
package libraries;

import application.AppConfig;
import application.G;

/**
 * Connection check used before every request that needs the network.
 */
public class ConnectionDetector {

    /**
     * Same test as AppConfig.isNetworkConnected on the application context: true while a network
     * is connected or connecting.
     */
    public static boolean isConnectingToInternet() {
        return AppConfig.isNetworkConnected(G.context);
    }
}
