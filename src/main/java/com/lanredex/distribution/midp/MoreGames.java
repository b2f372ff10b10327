/*
 * Reads the MORE-URI application property and, when it is present, logs it and asks the platform
 * to open it through platformRequest; any exception is printed rather than passed up.
 */
package com.lanredex.distribution.midp;

import javax.microedition.midlet.MIDlet;

public class MoreGames {

    public MoreGames() {
    }

    public static void openMoreGames(MIDlet midlet) {
        try {
            String s = midlet.getAppProperty("MORE-URI");
            if(s != null) {
                System.out.println((new StringBuffer()).append(" ur more games url in buyuri :").append(s).toString());
                midlet.platformRequest(s);
            }
        }catch(Exception exception) {
            System.out.println((new StringBuffer()).append("Exception :").append(exception).toString());
        }
    }
}
