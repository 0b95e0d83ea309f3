package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing stand-in's paid switch, for tests only (the stand-in itself leaves every payment
 * unpaid): what the payment provider would report once the user has paid. Lives in the server's
 * package (loaded outside the Robolectric sandbox) to reach its state.
 */
public final class BillingTestHooks {

    private BillingTestHooks() {
    }

    /** Marks the payment paid and books the money (top-up of the deposit, then the purchase of the SKU paid for). */
    public static boolean setPaid(String transactionId) {
        State st = StubServer.state();
        synchronized (st) {
            JsonObject p = st.payments.get(transactionId);
            if (p == null || State.b(p, "paid", false)) return false;
            p.addProperty("paid", true);
            p.addProperty("paidAt", State.fmt(st.now()));
            JsonObject user = st.user(State.s(p, "userId"));
            if (user == null) return true;
            JsonObject dep = st.deposit(user, State.s(p, "depositId"));
            st.moveMoney(dep, State.dbl(p, "amount", 0), "Online payment " + transactionId);
            String skuId = State.s(p, "skuId");
            if (skuId != null && !"1".equals(skuId)) {
                JsonObject sku = st.sku(skuId);
                if (sku != null) {
                    List<JsonObject> one = new ArrayList<>();
                    one.add(sku);
                    st.debit(user, one, new ArrayList<JsonObject>());
                }
            }
            StubServer.log("payment " + transactionId + " marked paid");
            return true;
        }
    }
}
