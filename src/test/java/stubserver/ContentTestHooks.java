package stubserver;

import com.google.gson.JsonArray;

/** Test-only switches of the stand-in server's content: changes its loaded data the way its operators would. */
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
}
