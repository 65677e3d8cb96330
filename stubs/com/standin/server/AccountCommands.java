/* Part of the stand-in server (see StandInServer): the commands of the app's accounts area. */
package com.standin.server;

final class AccountCommands {

    private AccountCommands() {
    }

    static void register(StandInServer s) {
    }
}
