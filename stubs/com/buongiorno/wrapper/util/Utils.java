// Stand-in for the outside com.buongiorno.wrapper library, which no registry serves: only the
// member that this project calls.
package com.buongiorno.wrapper.util;

public class Utils {

    /**
     * Ends the process with the given status.
     */
    public static void exit(int status) {
        System.exit(status);
    }
}
