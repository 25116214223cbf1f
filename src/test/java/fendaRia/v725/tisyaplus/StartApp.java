/*
 * Starts the app in Robolectric, waits until the e-card list has an adapter, and gives that list a
 * size. It then switches the tab host to each of three tabs by tag and appends a text outline of
 * the tab's visible widgets to one buffer, which is printed at the end. describe walks each tab's
 * view tree depth first and writes one line per field, check box, button or non-empty text.
 */
package fendaRia.v725.tisyaplus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

/**
 * The start command's host (./start.sh): with the stand-in server running, starts the app at its
 * launcher ActivityFake in Robolectric and prints the screen it reaches. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        ActivityMain screen = startApp();
        RecyclerView cards = screen.findViewById(R.id.recycler_view_epin);
        // The e-card list gets its adapter only after the app has loaded its data, so the layout
        // below must wait for it.
        waitFor("the e-card types", () -> cards.getAdapter() != null);
        // RecyclerView creates and binds row views only when measured and laid out; this gives it
        // a 1080-pixel width and up to 1920 pixels of height, so describe can find its rows as
        // children.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        cards.layout(0, 0, 1080, cards.getMeasuredHeight());
        StringBuilder out = new StringBuilder("\n=== " + screen.getClass().getSimpleName() + " ===\n");
        out.append("title: ").append(((Toolbar) screen.findViewById(R.id.tool_bar1)).getTitle()).append('\n');
        TabHost tabs = screen.findViewById(R.id.tabHost);
        for (String tab : new String[]{"Login", "eCard", "Contact"}) {
            // Switching by tag makes getCurrentView return that tab's content view, which is what
            // describe walks.
            tabs.setCurrentTabByTag(tab);
            out.append("[").append(tab).append(" tab]\n");
            describe(tabs.getCurrentView(), out);
        }
        System.out.println(out);
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText, CheckBox and Button all extend TextView, and CheckBox extends Button, so these
        // checks must stay ahead of the TextView branch, in this order, or their lines would print
        // with the wrong label.
        if (view instanceof EditText) {
            CharSequence hint = ((EditText) view).getHint();
            // With no hint of its own, the hint is taken from a TextInputLayout two levels up, the
            // parent being the layout's inner frame.
            if (hint == null && view.getParent().getParent() instanceof TextInputLayout) {
                hint = ((TextInputLayout) view.getParent().getParent()).getHint();
            }
            out.append("  field: ").append(hint).append(" = \"").append(((EditText) view).getText()).append("\"\n");
        } else if (view instanceof CheckBox) {
            out.append("  [").append(((CheckBox) view).isChecked() ? "x" : " ").append("] ").append(((CheckBox) view).getText()).append('\n');
        } else if (view instanceof Button) {
            out.append("  button: ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            // Only ViewGroups not matched above are recursed into, child by child in index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
