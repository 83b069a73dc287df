// Stand-in for the host messenger's message storage: measures the account's database file.
package org.telegram.messenger;

import java.util.HashMap;

/**
 * One instance per account, and its size is only the length of that account's messages<account>.db
 * file.
 */
public class MessagesStorage {

    private static final HashMap<Integer, MessagesStorage> instances = new HashMap<>();

    private final int account;

    private MessagesStorage(int account) {
        this.account = account;
    }

    public static synchronized MessagesStorage getInstance(int account) {
        MessagesStorage storage = instances.get(account);
        if (storage == null) {
            storage = new MessagesStorage(account);
            instances.put(account, storage);
        }
        return storage;
    }

    public long getDatabaseSize() {
        return ApplicationLoader.applicationContext.getDatabasePath("messages" + account + ".db").length();
    }
}
