/* Part of the stand-in server (see StandInServer): the commands of the app's shop area. */
package com.standin.server;

final class ShopCommands {

    private ShopCommands() {
    }

    static void register(StandInServer s) {
    }
}
