package app.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ObjectSetTest {
    @Test
    void nullValueRemovesAndCopiesAreIndependent() {
        ObjectSet set = new ObjectSet();
        set.setValue(5, "five");
        set.setValue(1, "one");
        assertEquals("[1, 5]", set.getIds().toString());
        ObjectSet copy = set.copy();
        assertEquals(set, copy);
        copy.setName(1, "renamed");
        assertNotEquals(set, copy);
        assertEquals("", set.getName(1));
        set.setValue(5, null);
        assertEquals("[1]", set.getIds().toString());
        assertNull(set.getName(5));
        assertEquals("five", copy.getValue(5));
        copy.setName(1, "");
        copy.setValue(5, null);
        assertEquals(set, copy);
    }
}
