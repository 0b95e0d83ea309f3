/*
 * Checks the presenter's queue of view actions. Actions run before any view is attached wait, then
 * run in order when a view attaches. Actions run while a view is attached execute at once. An
 * action queued after detach is dropped on destroy and never runs, even when a view is attached
 * later.
 */
package com.elsanor.mobifitnessdemo.mvp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PresenterTest {

    @Test
    public void viewActionsWaitForAViewAndAreDroppedOnDestroy() {
        Presenter<String> presenter = new Presenter<>();
        List<String> seen = new ArrayList<>();
        // getView is read inside the action, so the recorded "first view" proves the action ran
        // only after attach.
        presenter.runViewAction(() -> seen.add("first " + presenter.getView()));
        presenter.runViewAction(() -> seen.add("second " + presenter.getView()));
        assertEquals(0, seen.size());

        presenter.attach("view");
        assertEquals("[first view, second view]", seen.toString());

        presenter.runViewAction(() -> seen.add("now"));
        assertEquals(3, seen.size());

        // The action added after detach has no view to run on, and destroy must discard it rather
        // than keep it for the next attach.
        presenter.detach();
        presenter.runViewAction(() -> seen.add("never"));
        presenter.destroy();
        presenter.attach("other");
        assertEquals(3, seen.size());
    }
}
