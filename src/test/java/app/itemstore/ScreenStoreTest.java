/*
 * Checks how ScreenStore behaves on a first launch and on a later one. setUp creates, inits and
 * loads the data file with the arguments the activity uses. On this first load isExist is true.
 * The first test reads the default menu values and the name~number~number rows of five score
 * tables. The second test saves values, then loads a second store over the same context to show
 * that saved values win over the file's defaults.
 */
package app.itemstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The value store set up from its shipped data file the way the activity does it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStoreTest {
    private Context context;
    private ScreenStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = ScreenStore.create(0, context);
        store.init(null, context);
        store.load("screenstore.dat", context, 69);
    }

    @Test
    public void loadsTheFirstValuesTheMenusNeed() {
        assertTrue(store.isExist());
        assertEquals(0, store.getInt(150));
        assertEquals(1, store.getInt(149));
        assertEquals(25, store.getInt(105));
        assertEquals(25, store.getInt(107));
        assertEquals(1, store.getInt(134));
        assertEquals(0, store.getInt(129));
        assertEquals(0, store.getInt(154));
        // The tables start at text keys 1, 11, 21, 31 and 41, and each holds five rows, at keys
        // table to table + 4.
        for (int table = 1; table <= 41; table += 10) {
            for (int i = 0; i < 5; i++) {
                String[] entry = store.getText(table + i).split("~");
                assertEquals("Player", entry[0]);
                assertEquals(0, Integer.parseInt(entry[1]));
                assertEquals(0, Integer.parseInt(entry[2]));
            }
        }
    }

    @Test
    public void aLaterLaunchKeepsSavedValues() {
        store.saveInt(134, 0);
        store.saveInt(149, 3);
        // The second store loads over data that already exists, so isExist is false this time. The
        // saved keys 134 and 149 keep their new values, and the unsaved key 106 still holds its
        // default of 25.
        ScreenStore again = ScreenStore.create(0, context);
        again.init(null, context);
        again.load("screenstore.dat", context, 69);
        assertFalse(again.isExist());
        assertEquals(0, again.getInt(134));
        assertEquals(3, again.getInt(149));
        assertEquals(25, again.getInt(106));
    }
}
