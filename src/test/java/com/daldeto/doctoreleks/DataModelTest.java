/*
 * Builds a list answer from JSON with DataModelBuilder and checks what getContent returns. Rows
 * whose template is CTNoCache in any letter case are left out. A search text keeps the rows with a
 * matching text field, ignoring case, and an empty result becomes a single nothing-found row.
 */
package com.daldeto.doctoreleks;

import android.content.Context;

import com.daldeto.doctoreleks.data.DataModelBuilder;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.DataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The rows a list shows: ctnocache rows dropped, the search filter, and the nothing-found row. */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DataModel model() {
        // Of these four rows the CTNoCache one is dropped, so three are shown when there is no
        // filter.
        return DataModelBuilder.getDataModel("{\"header\":[{\"caption\":\"Patients\"}],\"content\":["
                + "{\"cellTemplate\":\"ct2\",\"text1\":\"Maria Lopez\",\"text2\":\"P-1001\"},"
                + "{\"cellTemplate\":\"CTNoCache\",\"text1\":\"Maria stale\"},"
                + "{\"cellTemplate\":\"ct4\",\"text1\":\"Jonas Weber\",\"text7\":\"knee, MARIA's ward\"},"
                + "{\"cellTemplate\":\"ct1\",\"text1\":\"Ward B\"}]}");
    }

    @Test
    public void filterMatchesAnyTextIgnoringCase() {
        DataContent[] all = model().getContent(context, null);
        assertEquals(3, all.length);
        DataContent[] found = model().getContent(context, "maria");
        // "maria" matches Maria Lopez by text1 and Jonas Weber by text7, "MARIA's ward", and they
        // stay in list order; Ward B has no match.
        assertEquals(2, found.length);
        assertEquals("Maria Lopez", found[0].text1);
        assertEquals("Jonas Weber", found[1].text1);
    }

    @Test
    public void noMatchGivesTheNothingFoundRow() {
        // "stale" appears only in the dropped row, so nothing matches.
        DataContent[] found = model().getContent(context, "stale");
        assertEquals(1, found.length);
        assertEquals("ct_nothing_found", found[0].cellTemplate);
        assertEquals(context.getString(R.string.nothing_found_text), found[0].text1);

        // an answer without content, and a row without a template
        assertEquals("ct_nothing_found", DataModelBuilder.getDataModel("{\"header\":[{\"caption\":\"Patients\"}]}").getContent(context, "maria")[0].cellTemplate);
        // A row with no cellTemplate is still kept and shown.
        assertEquals("Ward C", DataModelBuilder.getDataModel("{\"content\":[{\"text1\":\"Ward C\"}]}").getContent(context, null)[0].text1);
    }
}
