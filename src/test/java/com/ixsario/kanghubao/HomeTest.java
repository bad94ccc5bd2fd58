/*
 * Launches the home screen and checks that it loads the staff portal URL, has a page object for
 * the web view, and ends the WebView user agent with the app's marker.
 */
package com.ixsario.kanghubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixsario.kanghubao.ui.HomeActy;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void startLoadsPortalWithBridge() {
        HomeActy home = launch();
        assertEquals("http://staff.portal.example", lastUrl(home));
        assertNotNull(page(home));
        assertTrue(webView(home).getSettings().getUserAgentString().endsWith("EHECDANDROID"));
    }
}
