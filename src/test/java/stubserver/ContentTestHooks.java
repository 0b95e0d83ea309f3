package stubserver;

import com.google.gson.JsonArray;

/** Test-only switches of the stand-in server's content (changing its loaded data the way its operators would), and what it was sent. */
public final class ContentTestHooks {

    private ContentTestHooks() {
    }

    /** The franchise withdraws every news item. */
    public static void removeAllNews() {
        State st = StubServer.state();
        synchronized (st) {
            st.seed.add("news", new JsonArray());
        }
    }

    /** The text sent with the last Foursquare check-in, or null. */
    public static String lastCheckInShout() {
        State st = StubServer.state();
        synchronized (st) {
            return st.checkins.isEmpty() ? null : State.s(st.checkins.get(st.checkins.size() - 1), "shout");
        }
    }
}
