/*
 * Inflates every XML file in the layout folder into a throwaway frame under the app theme. The
 * test fails with the list of names and exceptions that threw. A factory swaps fragment tags for
 * empty frames, so no fragment is created, and every other tag falls through to normal inflation.
 */
package com.elsanor.mobifitnessdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LayoutInflationTest extends AppTest {

    /** Each layout of src/main/res/layout, in the app's theme; a fragment tag stands as an empty frame. */
    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // setFactory2 can be set only once per inflater, so a cloned inflater takes the factory.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                return "fragment".equals(name) ? new FrameLayout(c) : null;
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                return onCreateView(null, name, c, attrs);
            }
        });
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            // A file with no matching R.layout field throws NoSuchFieldException, which is not
            // caught and fails the test at once.
            String name = file.replace(".xml", "");
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing against an empty list reports every failure together rather than stopping at
        // the first.
        assertEquals(new ArrayList<String>(), failed);
    }
}
