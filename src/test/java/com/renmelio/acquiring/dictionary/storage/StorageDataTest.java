/*
 * Saves records through the StorageData classes into ActiveAndroid tables and checks how a later
 * save treats earlier rows. Translations are kept per language, and a repeated key in the same
 * language replaces the older content. Timestamps keep one row per language. The loaded rows then
 * go through ManagerDictionary and ReformatData, so the values are checked as the app reads them.
 */
package com.renmelio.acquiring.dictionary.storage;

import com.activeandroid.Model;
import com.renmelio.acquiring.dictionary.ManagerDictionary;
import com.renmelio.acquiring.dictionary.data.TimestampOrm;
import com.renmelio.acquiring.dictionary.data.TranslateOrm;
import com.renmelio.acquiring.dictionary.util.ReformatData;
import com.renmelio.acquiring.network.response.objects.Translate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageDataTest {

    @Test
    public void translationsAreStoredPerLanguageAndReplacedByKey() {
        new StorageDataLanguage("rus").saveAll(Arrays.<Object>asList(
                new Translate().vl("CONTINUE").content("Далее"), new Translate().vl("CANCEL").content("Отмена")));
        new StorageDataLanguage("eng").saveAll(Arrays.<Object>asList(new Translate().vl("CONTINUE").content("Continue")));
        // Saving CONTINUE again for rus replaces the earlier rus row instead of adding one. The
        // rus rows therefore stay at 2 (CONTINUE, CANCEL), and the whole table has 3 with the eng
        // row.
        new StorageDataLanguage("rus").saveAll(Arrays.<Object>asList(new Translate().vl("CONTINUE").content("Продолжить")));

        StorageData storage = new StorageDataLanguage("rus");
        List<Model> rus = storage.loadOneTable(TranslateOrm.class, StorageDataLanguage.ColumnLang, "rus");
        assertEquals(2, rus.size());
        assertEquals(3, storage.loadOneTable(TranslateOrm.class).size());

        ManagerDictionary dictionary = new ManagerDictionary();
        dictionary.setTranslatesData(rus, "local", "rus");
        // The dictionary built from the rus rows returns the replacing text "Продолжить", not the
        // first "Далее".
        assertEquals("Продолжить", dictionary.getLocalizatedTextFromKey(null, "CONTINUE", null));
        assertEquals("Отмена", dictionary.getLocalizatedTextFromKey(null, "CANCEL", null));
    }

    @Test
    public void oneTimestampIsKeptPerLanguage() {
        StorageDataTimestamp storage = new StorageDataTimestamp();
        storage.saveAll(Arrays.<Object>asList(new TimestampOrm("100", "rus"), new TimestampOrm("7", "eng")));
        // The second rus save replaces "100" with "200", while eng keeps "7"; the map is keyed by
        // language and has two entries.
        storage.saveAll(Arrays.<Object>asList(new TimestampOrm("200", "rus")));

        Map<String, String> timestamps = new ReformatData().fromListToMap(storage.loadOneTable(TimestampOrm.class));
        assertEquals(2, timestamps.size());
        assertEquals("200", timestamps.get("rus"));
        assertEquals("7", timestamps.get("eng"));
    }
}
