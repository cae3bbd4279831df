package zentatix.util;

import javax.swing.JOptionPane;

/**
 * Reports errors to the user (a dialog) or to the log (a console line).
 */
public class Error {

    public static void graphicError(String title, String msg) {
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void console(String where, String msg) {
        System.err.println("[" + where + "] " + msg);
    }
}
