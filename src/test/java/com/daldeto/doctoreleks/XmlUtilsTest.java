/*
 * Passes small XML strings to the static XmlUtils parsers and checks which inputs yield values and
 * which yield null.
 */
package com.daldeto.doctoreleks;

import com.daldeto.doctoreleks.model.ComboboxEntry;
import com.daldeto.doctoreleks.model.SpinnerEntry;
import com.daldeto.doctoreleks.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The editor data of combobox, spinner and button cells. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

    @Test
    public void comboboxKeepsItemsWithKeyAndText() {
        // Of three item elements only the first has both a non-empty key and a non-empty text. The
        // other two and the note element are dropped, which leaves one entry.
        ComboboxEntry[] items = XmlUtils.getComboboxValuesFromXml("<data><item><key>GP</key><text>General practice</text></item>"
                + "<item><key>X</key><text></text></item><note>skipped</note><item><key></key><text>No key</text></item></data>");
        assertEquals(1, items.length);
        assertEquals("GP", items[0].key);
        assertEquals("General practice", items[0].text);
        // No qualifying item, whether there are none or one with neither field, gives null rather
        // than an empty array.
        assertNull(XmlUtils.getComboboxValuesFromXml("<data></data>"));
        assertNull(XmlUtils.getComboboxValuesFromXml("<list><item/></list>"));
    }

    @Test
    public void spinnerNeedsMinAndPositiveMax() {
        // min may be 0, but max must be above 0. min 2 with max 0 gives null, and so does a min
        // that is not a number.
        SpinnerEntry entry = XmlUtils.getSpinnerValuesFromXml("<data><min>0</min><max>10</max></data>");
        assertEquals(0, entry.min);
        assertEquals(10, entry.max);
        assertNull(XmlUtils.getSpinnerValuesFromXml("<data><min>2</min><max>0</max></data>"));
        assertNull(XmlUtils.getSpinnerValuesFromXml("<data><min>low</min><max>10</max></data>"));
    }

    @Test
    public void colourDefaultsToBlackOnlyForNoData() {
        // The textcolor nested inside other is passed over, and the one directly under the root is
        // returned.
        assertEquals("#2E7D32", XmlUtils.getColorHex("<data><other><textcolor>#FFFFFF</textcolor></other><textcolor>#2E7D32</textcolor></data>"));
        // Only null input falls back to #000000; well-formed XML without textcolor and text that
        // is not XML both give null.
        assertEquals("#000000", XmlUtils.getColorHex(null));
        assertNull(XmlUtils.getColorHex("<data><min>1</min></data>"));
        assertNull(XmlUtils.getColorHex("not xml"));
    }
}
