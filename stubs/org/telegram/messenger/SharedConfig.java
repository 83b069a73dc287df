// Stand-in for the host messenger's SharedConfig: the proxy list, the current proxy and the cache folder setting.
package org.telegram.messenger;

import java.util.ArrayList;

public class SharedConfig {
    /** Folder chosen for the cache; null or empty means the default storage. */
    public static String storageCacheDir;

    public static ArrayList<ProxyInfo> proxyList = new ArrayList<>();

    public static ProxyInfo currentProxy;

    public static class ProxyInfo {
        public String address;
        public int port;
        public String secret;

        public ProxyInfo(String address, int port, String secret) {
            this.address = address;
            this.port = port;
            this.secret = secret;
        }
    }
}
