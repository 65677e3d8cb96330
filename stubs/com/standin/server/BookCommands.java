/* Part of the stand-in server (see StandInServer): the commands of the app's book area. */
package com.standin.server;

final class BookCommands {

    private BookCommands() {
    }

    static void register(StandInServer s) {
    }
}
