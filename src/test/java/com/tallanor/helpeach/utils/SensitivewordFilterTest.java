/*
 * Tests the sensitive-word filter against words stored through SensitiveWordsDao in a Robolectric
 * database. The DAO and the database helper keep singletons in static fields, so setUp clears them
 * by reflection and each test gets its own database. The test loads a word list, builds the filter
 * with getInstance and checks matches with both match types. It then loads a new list and checks
 * that the next getInstance drops the old words.
 */
package com.tallanor.helpeach.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.dao.SensitiveWordsDao;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding the stored sensitive words in a text, with both match types. */
@RunWith(RobolectricTestRunner.class)
public class SensitivewordFilterTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The helper and the DAO are process-wide singletons; start on this test's database.
        clear(DatabaseHelper.class, "instance");
        clear(SensitiveWordsDao.class, "mInstance");
        clear(SensitiveWordsDao.class, "mDao");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void findsStoredWords() {
        SensitiveWordsDao.getInstance(context).init(context, new String[]{"坏蛋", "坏蛋王", " ", "abc"});
        SensitivewordFilter filter = SensitivewordFilter.getInstance(context);
        assertTrue(filter.isContaintSensitiveWord("你是坏蛋吗"));
        // Both match types find the longer stored word, alone or after another character.
        assertTrue(filter.isContaintSensitiveWord("坏蛋王", 1));
        assertTrue(filter.isContaintSensitiveWord("大坏蛋王", 2));
        assertTrue(filter.isContaintSensitiveWord("xxabc"));
        // "坏人" shares only its first character with "坏蛋" and does not match with type 2.
        assertFalse(filter.isContaintSensitiveWord("坏人", 2));
        assertFalse(filter.isContaintSensitiveWord("ab c"));
        // Empty and null texts give false rather than throwing.
        assertFalse(filter.isContaintSensitiveWord(""));
        assertFalse(filter.isContaintSensitiveWord(null, 1));

        // A reloaded word list counts at the next getInstance.
        SensitiveWordsDao.getInstance(context).init(context, new String[]{"新词"});
        filter = SensitivewordFilter.getInstance(context);
        assertTrue(filter.isContaintSensitiveWord("一个新词", 1));
        assertFalse(filter.isContaintSensitiveWord("坏蛋"));
    }

    /**
     * Sets a static field to null by name; setAccessible reaches private fields, and
     * getDeclaredField throws if the name does not exist.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
