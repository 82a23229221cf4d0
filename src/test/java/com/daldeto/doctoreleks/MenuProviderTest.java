/*
 * Writes a menu answer into the file cache under the hashed name of
 * spzIBWAnonymousApplicationDetails and reads it back through MenuProvider. The tests check the
 * items, the header user name and the menuExpanded setting, and what reload keeps when the menu
 * array is empty.
 */
package com.daldeto.doctoreleks;

import com.daldeto.doctoreleks.data.MenuProvider;
import com.daldeto.doctoreleks.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's menu read from the cached menu answer. */
@RunWith(RobolectricTestRunner.class)
public class MenuProviderTest {

    /**
     * Two items, one selectable and one not.
     */
    private static final String ITEMS = "[{\"name\":\"today\",\"caption\":\"Today\",\"action\":\"spzA\",\"selectable\":1},"
            + "{\"name\":\"call\",\"caption\":\"Call\",\"action\":\"call\",\"selectable\":0}]";

    private void cache(AppHost host, String menu, String header, int expanded) throws Exception {
        // header must start with a comma or be empty; cache(host, "[]", "", 0) writes
        // {"menu":[],"setting":[{"menuExpanded":0}]}.
        Utils.writeFileSources(host.app, Utils.getHashedFileName("spzIBWAnonymousApplicationDetails", null),
                "{\"menu\":" + menu + header + ",\"setting\":[{\"menuExpanded\":" + expanded + "}]}");
    }

    @Test
    public void readsItemsUserNameAndMenuExpanded() throws Exception {
        AppHost host = new AppHost();
        cache(host, ITEMS, ",\"header\":[{\"userName\":\"Dr. Anna Keller\"}]", 1);
        MenuProvider provider = MenuProvider.GetInstance(host.app);
        assertEquals(2, provider.getMenuItems().length);
        // The item is named call, so the lookup with CALL passes only if names are matched
        // regardless of case.
        assertEquals("Call", provider.getMenuItemByName("CALL").caption);
        assertEquals("Dr. Anna Keller", provider.getUserName());
        assertTrue(provider.ShowMenuOnStartup);
    }

    @Test
    public void emptyMenuKeepsTheOldItems() throws Exception {
        AppHost host = new AppHost();
        cache(host, ITEMS, ",\"header\":[{\"userName\":\"Tom Berg\"}]", 1);
        MenuProvider provider = MenuProvider.GetInstance(host.app);
        cache(host, "[]", "", 0);
        // After reload the empty array leaves the two earlier items, but the missing header clears
        // the user name and menuExpanded 0 clears the flag.
        provider.reload();
        assertEquals("today", provider.getMenuItems()[0].name);
        assertEquals(2, provider.getMenuItems().length);
        assertEquals(null, provider.getUserName());
        assertFalse(provider.ShowMenuOnStartup);
    }
}
