/*
 * Turns the table's row selection into an object id for ObjectDataPanel, and fires the panel's
 * change event only when the selected object actually changes.
 */
package app.backend;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.event.ChangeEvent;

/* Listener for row selection changes. */
final class ObjectRowSelectionListener implements ListSelectionListener {

    private ObjectDataPanel panel;


    /* Constructor.
     *
     * panel - the ObjectDataPanel that owns this listener.
     */
    ObjectRowSelectionListener(ObjectDataPanel panel) {

        this.panel = panel;
    }


    @Override
    public final void valueChanged(ListSelectionEvent ev) {

        // Skips the intermediate events sent while a selection gesture is still in progress.
        if (ev.getValueIsAdjusting()) {
            return;
        }

        int row = panel.table.getSelectedRow();
        ArrayList<Integer> ids = panel.objects.getIds();
        // Row r maps to the r-th id of the displayed set; when no row is selected, the id is -1.
        int id = row < 0 ? -1 : ids.get(row);

        if (id != panel.selectedId) {
            panel.selectedId = id;
            panel.changeEvents.fire(new ChangeEvent(this));
        }
    }
}
