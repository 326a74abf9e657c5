package app.event;

import java.util.EventObject;

/**
 * A change in a model or a widget, with a flag that tells an edit in progress
 * from a committed change.
 */
public class ChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final boolean editing;

    /**
     * @param source the object that changed.
     */
    public ChangeEvent(Object source) {
        this(source, false);
    }

    /**
     * @param source the object that changed.
     * @param editing true while the change is still being edited.
     */
    public ChangeEvent(Object source, boolean editing) {
        super(source);
        this.editing = editing;
    }

    /**
     * @return true while the change is still being edited.
     */
    public final boolean isEditing() {
        return editing;
    }
}
