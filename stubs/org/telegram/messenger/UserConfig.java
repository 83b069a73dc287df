// Stand-in for the host messenger's user config: the account in use.
package org.telegram.messenger;

public class UserConfig {

    public static int selectedAccount;
}
