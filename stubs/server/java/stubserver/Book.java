package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's back end: the order book of one merchant's points. Resting limit orders
 * are kept best price first, and at one price in the order they came (price then time priority).
 */
class Book {

    /** Buy orders, highest price first. */
    final List<Order> bids = new ArrayList<>();
    /** Sell orders, lowest price first. */
    final List<Order> asks = new ArrayList<>();

    /** Puts the order behind every order of the same side at its price or better. */
    void add(Order o) {
        List<Order> side = o.buy ? bids : asks;
        int i = 0;
        while (i < side.size() && (o.buy ? side.get(i).price >= o.price : side.get(i).price <= o.price)) {
            i++;
        }
        side.add(i, o);
    }

    void remove(Order o) {
        (o.buy ? bids : asks).remove(o);
    }

    /** The best resting order the taker crosses, or null. */
    Order bestAgainst(Order taker) {
        List<Order> other = taker.buy ? asks : bids;
        if (other.isEmpty()) {
            return null;
        }
        Order best = other.get(0);
        return (taker.buy ? best.price <= taker.price : best.price >= taker.price) ? best : null;
    }

    /** Up to five price levels of one side, best first: {price in cents, amount}. */
    List<long[]> levels(boolean buy) {
        List<long[]> out = new ArrayList<>();
        for (Order o : buy ? bids : asks) {
            if (!out.isEmpty() && out.get(out.size() - 1)[0] == o.price) {
                out.get(out.size() - 1)[1] += o.remaining();
            } else if (out.size() == 5) {
                break;
            } else {
                out.add(new long[] {o.price, o.remaining()});
            }
        }
        return out;
    }

    /** A limit order; money in cents of a token, amounts in points. */
    static final class Order {
        final String id;
        final User user;
        final String exCode;
        final boolean buy;
        final long price;
        final long quantity;
        final long time;
        long traded;
        /** Tokens paid or received for the traded part. */
        long tradeValue;
        long lastTradeTime;
        /** "0" open, "1" open and partly traded, "2" all traded, "3" cancelled, "4" cancelled after part traded. */
        String status = "0";
        long cancelAmount;
        long cancelTime;

        Order(String id, User user, String exCode, boolean buy, long price, long quantity, long time) {
            this.id = id;
            this.user = user;
            this.exCode = exCode;
            this.buy = buy;
            this.price = price;
            this.quantity = quantity;
            this.time = time;
        }

        long remaining() {
            return quantity - traded;
        }

        boolean open() {
            return status.equals("0") || status.equals("1");
        }
    }
}
