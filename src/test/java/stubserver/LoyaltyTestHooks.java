package stubserver;

import com.google.gson.JsonObject;

/**
 * Test-only switches of the stand-in server's loyalty data: what the franchise's admin
 * or the club's desk would change on the real platform. Lives in the server's package (loaded
 * outside the Robolectric sandbox) to reach its state.
 */
public final class LoyaltyTestHooks {

    private LoyaltyTestHooks() {
    }

    /** Switches one of the franchise's operations (bonuses, prizes, statuses...). */
    public static void setOperation(String operation, boolean enabled) {
        State st = StubServer.state();
        synchronized (st) {
            st.franchise().getAsJsonObject("operations").addProperty(operation, enabled);
        }
    }

    /** Sets the franchise's loyalty mode code (1 saving, 2 saving and withdrawal). */
    public static void setLoyaltyMode(int mode) {
        State st = StubServer.state();
        synchronized (st) {
            st.settings().addProperty("loyaltyMode", mode);
        }
    }

    /** Points the club's desk adds to a user (a "visit" accrual), as seen by the app on its next load. */
    public static void addVisitPoints(String login, int credits) {
        State st = StubServer.state();
        synchronized (st) {
            JsonObject u = st.userByLogin(login);
            Api.addPointsHistory(st, u, "in", credits, "Each visit to the club", "visit");
        }
    }

    /** The codes of the user's points history, newest last. */
    public static String historyCodes(String login) {
        State st = StubServer.state();
        synchronized (st) {
            StringBuilder sb = new StringBuilder();
            for (com.google.gson.JsonElement e : State.arr(st.userByLogin(login), "pointsHistory")) {
                JsonObject h = e.getAsJsonObject();
                sb.append(State.s(h, "code", State.s(h, "direction"))).append(' ');
            }
            return sb.toString().trim();
        }
    }

    /** The user's current balance on the server. */
    public static long credits(String login) {
        State st = StubServer.state();
        synchronized (st) {
            return State.lng(st.userByLogin(login), "credits", 0);
        }
    }

    /** The status id stored for the user (null: the server computes it from the total). */
    public static String statusId(String login) {
        State st = StubServer.state();
        synchronized (st) {
            return State.s(st.userByLogin(login), "statusId");
        }
    }

    /** Stores a status for the user, as the platform keeps the last one the app reported. */
    public static void setStatusId(String login, String statusId) {
        State st = StubServer.state();
        synchronized (st) {
            st.userByLogin(login).addProperty("statusId", statusId);
        }
    }
}
