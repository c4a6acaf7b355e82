/*
 * Shortcut look-ups for views inside a page's root view.
 */
package app.prefs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Typed view look-ups for the view-pager pages.
 */
public class ViewHelper {

    public static View findView(View root, int id) {
        // findViewById is generic, so the return type picks the cast. A view of another type
        // throws ClassCastException at the call site, and an unknown id gives null.
        return root.findViewById(id);
    }

    public static TextView findTextView(View root, int id) {
        return root.findViewById(id);
    }

    public static ImageButton findImageButton(View root, int id) {
        return root.findViewById(id);
    }

    public static LinearLayout findLinearLayout(View root, int id) {
        return root.findViewById(id);
    }
}
