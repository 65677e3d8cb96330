/* Part of the stand-in server (see StandInServer): the commands of the app's main area. */
package com.standin.server;

final class MainCommands {

    private MainCommands() {
    }

    static void register(StandInServer s) {
    }
}
