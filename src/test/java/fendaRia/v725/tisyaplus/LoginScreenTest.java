/*
 * Launches the entry screen under Robolectric, follows the intent it starts to the login screen,
 * checks that screen's Login, eCard and Contact tabs, then expects a login tap with no name to set
 * the name field's error.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherOpensLoginScreenAndEmptyNameIsRefused() {
        ActivityFake start = Robolectric.buildActivity(ActivityFake.class).setup().get();
        // Robolectric records started activities instead of running them, so the intent is read
        // from the shadow and then used to build the login screen.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        ActivityMain login = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        TabHost tabs = login.findViewById(R.id.tabHost);
        assertNotNull(shadowOf(tabs).getSpecByTag("Login"));
        assertNotNull(shadowOf(tabs).getSpecByTag("eCard"));
        assertNotNull(shadowOf(tabs).getSpecByTag("Contact"));

        login.findViewById(R.id.btn_login).performClick();
        TextInputLayout nameLayout = login.findViewById(R.id.input_layout_name);
        // getError gives a CharSequence, so String.valueOf turns it into text comparable with the
        // resource string.
        assertEquals(login.getString(R.string.err_msg_name), String.valueOf(nameLayout.getError()));
    }
}
