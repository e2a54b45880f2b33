package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StoreJobTest {

    /**
     * Store: a get-it button asks the purchase stand-in for its product. Unpaid, nothing is
     * credited; once the test's own call lets purchases through, the first button adds 5000 coins.
     */
    @Test
    public void getItButtonBuysThroughPurchaseStandIn() {
        MenuDriver game = new MenuDriver();
        game.tap(271, 401);
        assertEquals(8, ScreenRenderer.getScreenState());
        int coins = IGT_GameActivity.coinStore.getCount(100);
        game.tap(197, 167);
        assertTrue(GameView.purchaseMade);
        assertEquals(coins, IGT_GameActivity.coinStore.getCount(100));
        game.play.activity.iapManager.setPaid(true);
        game.tap(197, 167);
        assertEquals(coins + 5000, IGT_GameActivity.coinStore.getCount(100));
    }
}
