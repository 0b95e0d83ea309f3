package stubserver;

import com.google.gson.JsonArray;

/** Test support of issue 11: changes the stand-in server's loaded data the way its operators would. */
public final class Issue11ServerData {

    private Issue11ServerData() {
    }

    /** The franchise withdraws every news item. */
    public static void removeAllNews() {
        State st = StubServer.state();
        synchronized (st) {
            st.seed.add("news", new JsonArray());
        }
    }
}
