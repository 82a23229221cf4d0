/*
 * Calls Notificator's two static setters on the same XML and checks the static fields they fill.
 * Because the fields are shared, each test sets or overwrites them itself rather than relying on
 * their earlier values.
 */
package com.daldeto.doctoreleks.firebase;

import com.daldeto.doctoreleks.model.RequestParameter;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How a notification's action XML becomes the action MainActivity opens after sign-in. */
public class NotificatorTest {

    @Test
    public void readsTheFirstActionAndItsParams() {
        // Two action elements. Only the first, spzIBWPatientDetails, supplies the action and its
        // params, and a param with no value becomes a parameter whose value is null.
        String xml = "<items><action><name>spzIBWPatientDetails</name><params><param><name>patientId</name><value>P-1001</value></param>"
                + "<param><name>tab</name></param></params></action><action><name>url</name></action></items>";
        Notificator.SetDefaultAction(xml);
        Notificator.SetDefaultActionParams(xml);
        assertEquals("spzIBWPatientDetails", Notificator.defaultAction);
        assertArrayEquals(new RequestParameter[]{new RequestParameter("patientId", "P-1001"), new RequestParameter("tab", null)},
                Notificator.defaultActionParams);

        // An action with no params element gives an empty array, not null.
        Notificator.SetDefaultActionParams("<items><action><name>url</name></action></items>");
        assertEquals(0, Notificator.defaultActionParams.length);
    }

    @Test
    public void noActionOrInvalidXmlClearsBoth() {
        // Each input (no action, an unclosed document, text that is not XML, and empty) must leave
        // both fields null. The loop refills the fields every round so that each case has to clear
        // them itself.
        for (String xml : new String[]{"<items/>", "<items><action><name>url</name>", "not xml", ""}) {
            Notificator.defaultAction = "url";
            Notificator.defaultActionParams = new RequestParameter[]{new RequestParameter("url", "https://example.org")};
            Notificator.SetDefaultAction(xml);
            Notificator.SetDefaultActionParams(xml);
            // The input doubles as the assertion message, so a failure names the case that broke.
            assertNull(xml, Notificator.defaultAction);
            assertNull(xml, Notificator.defaultActionParams);
        }
    }
}
