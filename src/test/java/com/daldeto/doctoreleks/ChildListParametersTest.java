/*
 * Checks how ChildListDataActivity's private prepareActionsParameters fills a child list's request
 * params. Each test seeds the list fragment's static row cache with two edit rows, calls the
 * method by reflection on an activity that is built but never created, and checks the returned
 * array.
 */
package com.daldeto.doctoreleks;

import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.data.DataModelBuilder;
import com.daldeto.doctoreleks.fragment.ListDataFragment;
import com.daldeto.doctoreleks.model.RequestParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The params a child list sends: {{idName}} placeholders and the multiselect XML. */
@RunWith(RobolectricTestRunner.class)
public class ChildListParametersTest {

    private RequestParameter[] prepare(ArrayList<String> selected, RequestParameter... params) throws Exception {
        // A new host resets the app's statics, this row cache and the child list's static params
        // among them, so rows seeded by an earlier call or test don't carry over.
        new AppHost();
        // Each row pairs an idName with an id; a "{{idName}}" value is swapped for that row's id,
        // so {{visitDate}} becomes 2027-04-20.
        ListDataFragment.mItemsCachedDeleteMe = DataModelBuilder.getDataModel("{\"content\":["
                + "{\"cellTemplate\":\"cttextedit\",\"idName\":\"reason\",\"id\":\"Blood test\"},"
                + "{\"cellTemplate\":\"ctdateedit\",\"idName\":\"visitDate\",\"id\":\"2027-04-20\"}]}").getContent(null, null);
        Method prepare = ChildListDataActivity.class.getDeclaredMethod("prepareActionsParameters", RequestParameter[].class, ArrayList.class);
        prepare.setAccessible(true);
        // The method is private, so it is reached by reflection; the activity is only built, so
        // none of its lifecycle runs first.
        return (RequestParameter[]) prepare.invoke(Robolectric.buildActivity(ChildListDataActivity.class).get(), params, selected);
    }

    @Test
    public void placeholdersTakeTheIdOfTheRowWithThatIdName() throws Exception {
        RequestParameter[] sent = prepare(null, new RequestParameter("patientId", "P-1001"),
                new RequestParameter("visitDate", "{{visitDate}}"), new RequestParameter("reason", "{{reason}}"),
                new RequestParameter("room", "{{room}}"));
        assertEquals("P-1001", sent[0].value);
        assertEquals("2027-04-20", sent[1].value);
        assertEquals("Blood test", sent[2].value);
        // No row has the idName room, so that placeholder comes back as null rather than as its
        // text.
        assertNull(sent[3].value);
    }

    @Test
    public void selectedRowsBecomeTheLastParamsElement() throws Exception {
        RequestParameter[] sent = prepare(new ArrayList<>(Arrays.asList("<symptom>S-1</symptom>", "<symptom>S-2</symptom>")),
                new RequestParameter("patientId", "P-1001"), new RequestParameter("symptoms", "symptoms"));
        assertEquals("P-1001", sent[0].value);
        assertEquals("<symptoms><symptom>S-1</symptom><symptom>S-2</symptom></symptoms>", sent[1].value);
        // An empty selection leaves the value as it was sent.
        assertEquals("symptoms", prepare(new ArrayList<String>(), new RequestParameter("symptoms", "symptoms"))[0].value);
        ArrayList<String> one = new ArrayList<>(Arrays.asList("<symptom>S-1</symptom>"));
        // Null params give null back, and no params give an empty array, even with a row selected.
        assertNull(prepare(one, (RequestParameter[]) null));
        assertEquals(0, prepare(one).length);
    }
}
