/* Part of the stand-in server (see StandInServer): the commands of the app's update area. */
package com.standin.server;

final class UpdateCommands {

    private UpdateCommands() {
    }

    static void register(StandInServer s) {
    }
}
