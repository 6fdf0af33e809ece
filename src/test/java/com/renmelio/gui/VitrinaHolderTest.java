/*
 * Opens Vitrina directly with a sum and a one-item JSON list, with no splash or server. It checks
 * the row the list adapter builds for that item and the total line. The session's static state is
 * set first.
 */
package com.renmelio.gui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Vitrina;
import com.renmelio.acquiring.core.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VitrinaHolderTest {

    @Test
    public void orderFromAnotherAppListsEachItemWithCountAndPrice() {
        Config.isAlive = true;
        Login.sess_end = System.currentTimeMillis() + 600000L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Vitrina.class)
                .putExtra(Vitrina.PARAMETER_SUMM, "2500")
                .putExtra(Vitrina.PARAMETER_ITEMS,
                        "[{\"itemName\":\"Coffee\",\"buyCount\":\"2\",\"price\":\"1500\"}]");

        Vitrina vitrina = Robolectric.buildActivity(Vitrina.class, intent).setup().get();

        ListView list = (ListView) vitrina.findViewById(R.id.list);
        // Passing a null convertView makes the adapter build a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Coffee", ((TextView) row.findViewById(R.id.lblName)).getText().toString());
        assertEquals("x 2", ((TextView) row.findViewById(R.id.lblCount)).getText().toString());
        assertEquals("15 руб.", ((TextView) row.findViewById(R.id.lblPrice)).getText().toString());
        assertEquals("Итого со скидкой: 25 руб.",
                ((TextView) vitrina.findViewById(R.id.summ)).getText().toString());
    }
}
