package app.gui;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JLabel;

import app.event.ChangeListener;
import app.event.EventSource;
import gui.StatusCallback;
import uk.co.norrotec.util.ValueException;

/**
 * Shows the status id of a group of input fields, or the error of the last
 * input refused; errors also go to an error sink. Listeners hear each change.
 */
public final class ValidatedField extends JLabel {
    private final String id;
    private final StatusCallback errorSink;
    private final EventSource events = new EventSource();
    private String status = " ";
    private boolean error;

    /**
     * @param id the help id of the group.
     * @param errorSink where errors are passed on to.
     */
    public ValidatedField(String id, StatusCallback errorSink) {
        super(" ");
        this.id = id;
        this.errorSink = errorSink;
    }

    /** Shows a status id in place of any error. */
    public final void setStatus(String statusId) {
        status = statusId;
        if (error) {
            error = false;
            errorSink.clear();
        }
        show(statusId, null);
    }

    /** Shows an error, with the actions offered with it. */
    public final void showError(String text, Action[] actions) {
        error = true;
        show(text, Color.RED);
        errorSink.showError(id, text, actions);
    }

    /** Shows the error of a refused value. */
    public final void reportError(ValueException ex) {
        showError(ex.getMessage(), new Action[0]);
    }

    /** Clears any error shown, showing the status id again. */
    public final void clearError() {
        if (error) {
            setStatus(status);
        }
    }

    /** @return true if no error is shown. */
    public final boolean isInputValid() {
        return !error;
    }

    /** @param listener the listener for changes of what is shown. */
    public final void addListener(ChangeListener listener) {
        events.addListener(listener);
    }

    private void show(String text, Color color) {
        setText(text);
        setForeground(color);
        events.fireFrom(this, false);
    }
}
