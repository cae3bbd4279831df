/*
 * Gives plug-ins static access to the single main window registered with setFrame. Each method
 * forwards to the same-named method of fun_frm_Main. Before setFrame is called, or after
 * setFrame(null), every call does nothing.
 */
package zentatix.plugin.Intercom;

import javax.swing.JPanel;

import zentatix.gui.fun_frm_Main;

/**
 * What the plug-ins ask of the main window. With no main window every call does nothing.
 */
public class GUI {

    /**
     * This holds the last frame passed to setFrame, so only one window at a time receives the
     * calls.
     */
    private static fun_frm_Main frame;

    public static void setFrame(fun_frm_Main main) {
        frame = main;
    }

    public static void loadPlugin(JPanel panel) {
        if (frame != null) frame.loadPlugin(panel);
    }

    public static void updateUI() {
        if (frame != null) frame.updateUI();
    }

    public static void launchInfo(String info) {
        if (frame != null) frame.launchInfo(info);
    }

    public static void visibleToolBar() {
        if (frame != null) frame.visibleToolBar();
    }

    public static void invisibleToolBar() {
        if (frame != null) frame.invisibleToolBar();
    }

    public static void loadToolBar(JPanel toolBar) {
        if (frame != null) frame.loadToolBar(toolBar);
    }

    public static void unLoadToolBar() {
        if (frame != null) frame.unLoadToolBar();
    }
}
