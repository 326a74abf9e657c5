/*
 * Saves the settings file after the Device Identification tab's Apply has run: the save is queued
 * behind the Apply action on the event thread.
 */
package gui;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveListener implements ActionListener, Runnable {
    private final MainWindow window;

    SaveListener(MainWindow window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        EventQueue.invokeLater(this);
    }

    @Override
    public final void run() {
        window.saveConfig();
    }
}
