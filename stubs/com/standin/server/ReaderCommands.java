/* Part of the stand-in server (see StandInServer): the commands of the app's reader area. */
package com.standin.server;

final class ReaderCommands {

    private ReaderCommands() {
    }

    static void register(StandInServer s) {
    }
}
