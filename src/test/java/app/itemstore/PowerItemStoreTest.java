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
        store.initRemaining(100, store.getDefault(100));
        store.initRemaining(101, store.getDefault(101));
    }

    @Test
    public void loadsShippedPricesUsesAndStartingAmounts() {
        // The cheapest choice of the bottom, middle and top chooser costs 50, 40 and 20.
        assertEquals(50, store.getPrice(11));
        assertEquals(40, store.getPrice(15));
        assertEquals(20, store.getPrice(18));
        assertEquals(5, store.getMaxCount(13));
        assertEquals(100, store.getCount(100));
        assertEquals(5, store.getCount(101));
    }

    @Test
    public void buyingTakesThePriceAndFillsTheUses() {
        assertEquals(1, store.buy(16, 100));
        assertEquals(100 - 30, store.getCount(100));
        assertEquals(store.getMaxCount(16), store.getCount(16));
        assertEquals(1, store.getEquipped(16));
    }

    @Test
    public void buyingWithTooFewCoinsChangesNothing() {
        store.setDefaultInt(100, -60);
        assertEquals(-1, store.buy(10, 100));
        assertEquals(40, store.getCount(100));
        assertEquals(-1, store.getCount(10));
    }

    @Test
    public void sellingBackAFullPowerRefundsIt() {
        store.buy(14, 100);
        store.refund(14, 100);
        assertEquals(100, store.getCount(100));
        assertEquals(0, store.getCount(14));
        assertEquals(0, store.getEquipped(14));
    }

    @Test
    public void endingAPartlyUsedPowerRefundsNothing() {
        store.buy(14, 100);
        store.showHint(14);
        store.refund(14, 100);
        assertEquals(100 - 50, store.getCount(100));
        assertEquals(0, store.getCount(14));
        assertEquals(0, store.getEquipped(14));
    }

    @Test
    public void aUsedPowerSpendsOneUseAndTheLastUseUnequipsIt() {
        store.buy(18, 100);
        store.showHint(18);
        assertEquals(4, store.getCount(18));
        assertEquals(1, store.getEquipped(18));
        for (int i = 0; i < 4; i++) {
            store.showHint(18);
        }
        assertEquals(0, store.getCount(18));
        assertEquals(0, store.getEquipped(18));
    }
}
