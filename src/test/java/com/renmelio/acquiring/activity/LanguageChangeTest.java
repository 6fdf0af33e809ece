/*
 * Drives the language chooser under Robolectric against a scripted server. Each test seeds the
 * dictionary's language list, scripts the GetBaseDictionary reply, opens LanguageChange with the
 * same list as an extra, clicks a row and idles until the screen finishes. The first test then
 * checks the saved choice, the dictionary request and which screen comes next. The second checks
 * the caption that next screen shows for each language chosen.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.dictionary.data.DictionaryInfo;
import com.renmelio.acquiring.network.response.objects.SupportLangs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {

    /**
     * A new server is made for every test; setUp points the app at it and tearDown stops it.
     */
    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        // The scripted server's address is stored in the login preferences before initNetworkBlock
        // is called, the same order every setUp here uses.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chosenLanguageIsSavedItsDictionaryRequestedAndRegistrationFollows() throws Exception {
        ArrayList<SupportLangs> languages = new ArrayList<SupportLangs>();
        languages.add(new SupportLangs().txt("Russian").content("rus"));
        languages.add(new SupportLangs().txt("English").content("eng"));
        // Row positions follow this list: position 0 is Russian (rus) and 1 is English (eng). The
        // locale string terminal is given here and must come back in the dictionary request.
        AcquiringApplication.app.getDictionaryFullAppCycle().setDictionaryInfo(new DictionaryInfo(languages, "terminal"));
        server.reply("GetBaseDictionary", "<GetBaseDictionary MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><Local>terminal</Local><Lang>eng</Lang>"
                + "<Translates timestamp=\"20261217100000\"><St vl=\"Pay\">Pay</St></Translates>"
                + "</GetBaseDictionary>");

        Intent intent = new Intent(AcquiringApplication.app, LanguageChange.class);
        intent.putExtra("Language", true);
        // The screen receives the very list given to the dictionary above, so row positions match
        // it.
        intent.putExtra(LanguageChange.PARAMETER_LIST_SUPPORT_LANGS, languages);
        final LanguageChange screen = Robolectric.buildActivity(LanguageChange.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.list);
        // The row view comes from the adapter, and position 1 with item id 1 picks English.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Choosing a language starts server work, so the test idles until the screen finishes
        // before asserting anything.
        ScriptedServer.idleUntil(() -> screen.isFinishing());

        // Lang is read from the preference file named PREFS and must hold eng, the code of the
        // clicked row.
        assertEquals("eng", screen.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("Lang", null));
        String request = server.request("GetBaseDictionary");
        // The failure message lists every recorded request, so a missing or wrong
        // GetBaseDictionary shows what was sent instead.
        assertTrue(String.valueOf(server.requests), request != null && request.contains("eng") && request.contains("terminal"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The expected class is whatever BaseAppUtils.getExtendedClass maps GetReader to, not
        // GetReader itself.
        assertEquals(BaseAppUtils.getExtendedClass(GetReader.class).getName(), next.getComponent().getClassName());
    }

    @Test
    public void nextScreenAfterChoosingALanguageSpeaksIt() throws Exception {
        ArrayList<SupportLangs> languages = new ArrayList<SupportLangs>();
        languages.add(new SupportLangs().txt("Russian").content("rus"));
        languages.add(new SupportLangs().txt("English").content("eng"));
        languages.add(new SupportLangs().txt("French").content("fra"));
        AcquiringApplication.app.getDictionaryFullAppCycle().setDictionaryInfo(new DictionaryInfo(languages, "terminal"));
        // One reply serves all three choices. It always says Lang eng and carries no translations,
        // whichever language was picked.
        server.reply("GetBaseDictionary", "<GetBaseDictionary MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><Local>terminal</Local><Lang>eng</Lang>"
                + "<Translates timestamp=\"20261217100000\"></Translates></GetBaseDictionary>");

        // Choices run out of list order (0, 2, 1) in the same app, so each caption must match the
        // language just chosen rather than an earlier one.
        assertEquals("Регистрация", captionOfNextScreenAfterChoosing(languages, 0));
        assertEquals("Enregistrement", captionOfNextScreenAfterChoosing(languages, 2));
        assertEquals("Registration", captionOfNextScreenAfterChoosing(languages, 1));
    }

    private String captionOfNextScreenAfterChoosing(ArrayList<SupportLangs> languages, int position) throws Exception {
        Intent intent = new Intent(AcquiringApplication.app, LanguageChange.class);
        intent.putExtra("Language", true);
        intent.putExtra(LanguageChange.PARAMETER_LIST_SUPPORT_LANGS, languages);
        final LanguageChange screen = Robolectric.buildActivity(LanguageChange.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The position doubles as the item id, as in the first test.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ScriptedServer.idleUntil(() -> screen.isFinishing());
        // ReversalTest.next is given the finished chooser and GetReader, and the caption is read
        // from the GetReader it returns.
        GetReader reader = ReversalTest.next(screen, GetReader.class);
        return ((TextView) reader.findViewById(R.id.lblCaption)).getText().toString();
    }
}
