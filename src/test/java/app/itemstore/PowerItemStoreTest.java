/*
 * Checks PowerItemStore as a ledger of coins and item uses. setUp loads the shipped data file,
 * then seeds tags 100 and 101 from their defaults. Each test then drives buy, consume, finish and
 * addRemaining against those counts. Tag 100 is the coin balance, passed as the payer to buy and
 * finish. setUp rebuilds the store before every test, so no test sees another's changes.
 */
package app.itemstore;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The coin store set up from its shipped data file, used under the names the game calls it by:
 * line 100 holds the coins, tags 10 to 18 the power items.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerItemStoreTest {
    private PowerItemStore store;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        store = PowerItemStore.create();
        store.init(null, context);
        store.load("powerstore.dat", context, 11);
        // These calls need the loaded data, since getDefault reads it. Without them the balance is
        // never seeded, and an unset tag reads -1 (see buyingWithTooFewCoinsChangesNothing) rather
        // than 100.
        store.initRemaining(100, store.getDefault(100));
        store.initRemaining(101, store.getDefault(101));
    }

    @Test
    public void loadsShippedPricesUsesAndStartingAmounts() {
        // The cheapest choice of the bottom, middle and top chooser costs 50, 40 and 20.
        assertEquals(50, store.getCost(11));
        assertEquals(40, store.getCost(15));
        assertEquals(20, store.getCost(18));
        assertEquals(5, store.getDefault(13));
        assertEquals(100, store.getRemaining(100));
        assertEquals(5, store.getRemaining(101));
    }

    @Test
    public void buyingTakesThePriceAndFillsTheUses() {
        // A return of 1 means the purchase went through. Item 16's price of 30 comes off tag 100
        // (100 - 30 = 70), and the item's uses are filled to its default.
        assertEquals(1, store.buy(16, 100));
        assertEquals(100 - 30, store.getRemaining(100));
        assertEquals(store.getDefault(16), store.getRemaining(16));
        assertEquals(1, store.getPurchased(16));
    }

    @Test
    public void buyingWithTooFewCoinsChangesNothing() {
        // This leaves 40 coins, fewer than item 10's price of 50. buy returns -1, the balance
        // stays 40, and the item's uses stay unset at -1.
        store.addRemaining(100, -60);
        assertEquals(-1, store.buy(10, 100));
        assertEquals(40, store.getRemaining(100));
        assertEquals(-1, store.getRemaining(10));
    }

    @Test
    public void sellingBackAFullPowerRefundsIt() {
        store.buy(14, 100);
        // Finishing an item that was never used refunds its full price: 100 - 50 + 50 = 100. Its
        // uses and purchase count both go to 0.
        store.finish(14, 100);
        assertEquals(100, store.getRemaining(100));
        assertEquals(0, store.getRemaining(14));
        assertEquals(0, store.getPurchased(14));
    }

    @Test
    public void endingAPartlyUsedPowerRefundsNothing() {
        store.buy(14, 100);
        // One use makes the item partly used, so finish clears it without a refund and the balance
        // stays at 50.
        store.consume(14);
        store.finish(14, 100);
        assertEquals(100 - 50, store.getRemaining(100));
        assertEquals(0, store.getRemaining(14));
        assertEquals(0, store.getPurchased(14));
    }

    @Test
    public void aUsedPowerSpendsOneUseAndTheLastUseUnequipsIt() {
        store.buy(18, 100);
        // Item 18 starts with 5 uses, its default. The first consume leaves 4, and the fifth
        // leaves 0 and drops the purchase count to 0.
        store.consume(18);
        assertEquals(4, store.getRemaining(18));
        assertEquals(1, store.getPurchased(18));
        for (int i = 0; i < 4; i++) {
            store.consume(18);
        }
        assertEquals(0, store.getRemaining(18));
        assertEquals(0, store.getPurchased(18));
    }
}
