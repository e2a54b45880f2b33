/*
 * Runs a touch-driven prize wheel. Swipes rotate it, and a fast enough forward release takes one
 * from coinStore slot 101 and lets the wheel coast to a stop, where the sector under the final
 * angle grants either more slot-101 spins or slot-100 coins. draw() is the per-frame entry: it
 * advances the physics in updateSpin, wraps rotation, then paints the wheel, pointer, warnings,
 * hint hand, overlay and score tab, plus whichever animations its flags request. onTouch and the
 * frame code share rotation, velocity, released and the direction flags. selectSector, drawOverlay
 * and applyReward all map rotation to an index through sectorEdges, which only reset() fills, so
 * reset() has to run before a spin.
 */
package com.ralrozo.swipedfruitslive;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class SpinWheel {

    /**
     * Shared drawing helper fetched from GameView in the constructor; it is static, so every
     * instance draws through the last one fetched.
     */
    static BitmapCache renderer;
    /**
     * Chooses the drawOverlay content: 0 shows the current sector, 1 and 2 show rows of
     * tooslow_txt, and 3 blinks a slice of number_hd while spins remain.
     */
    public int messageType = 0;
    public boolean showSpinLabel = false;
    int alpha = 255;
    /**
     * Inclusive upper bound in degrees of each of the 14 sectors, ascending up to 360. The first i
     * with rotation <= sectorEdges[i] is the sector, so rotation 50 gives index 2 (45 < 50 <= 55).
     */
    int[] sectorEdges = new int[14];
    /**
     * Start, control and end points of the quadratic curve the hint hand follows in drawHand.
     */
    float handStart[] = {260f, 190f};
    float handControl[] = {280f, 290f};
    float handEnd[] = {140f, 330f};
    /**
     * Shared by drawHand and drawSpinsAwarded as their 0..1 curve position. selectSector zeroes it
     * before a spin award so the award text starts at its first point.
     */
    float handProgress = 0f;
    float labelProgress = 0f;
    /**
     * Per-coin 0..1 flight position. Each coin after the first only starts moving once the one
     * before it reaches 0.16.
     */
    float coinProgress[] = {0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Control points of the cubic curve used by curvePoint, with x at index 0 and y at index 1.
     */
    float[] curveStart = {toScreenX(60f), toScreenX(315f)};
    float[] curveFirstControl = {toScreenX(20f), toScreenY(400f)};
    float[] curveSecondControl = {toScreenX(420f), toScreenY(550f)};
    float[] curveEnd = {toScreenX(165f), toScreenY(20f)};
    /**
     * One-shot flags that selectSector sets to true. The animations clear them after playing a
     * sound or granting a bonus, so each fires once per flight.
     */
    boolean coinRevealed[] = {false, false, false, false, false, false};
    /**
     * Accumulates scaled frame time for messageType 3. The slice shows between 30 and 70, and the
     * timer restarts above 70.
     */
    float messageTimer = 0;
    /**
     * Sector seen on the previous overlay frame; a change plays the tick sound.
     */
    float lastSector;
    public long pressTime;
    public long releaseTime;
    /**
     * Wheel angle in degrees, kept in 0..360 by draw().
     */
    float rotation;
    public long spinEndTime;
    public float touchStartX;
    public float touchStartY;
    public float lastTouchX;
    public float lastTouchY;
    public float dragDistance;
    /**
     * While dragging, the degrees turned by the last move event. After release it is the launch
     * speed, applied to rotation once per frame.
     */
    public float velocity;
    public float glowAngle;
    public boolean released;
    public boolean movingForward;
    public boolean movingBackward;
    public boolean stopping;
    boolean dragging = false;
    public boolean coinsFlying = false;
    public boolean spinAwardPending = false;
    public boolean spinResolved;
    public boolean bonusGiven;
    public int spinAward = 0;
    public float coinCount;
    public float tabOffset;
    /**
     * Score-tab state used by drawScoreTab: 0 hidden, 1 sliding in, 2 filling the coin box, 3
     * draining it, 4 sliding out.
     */
    public int wheelState;
    public boolean spinPending;
    public boolean outOfSpins;
    /**
     * Pointer image rotation, computed once in the constructor.
     */
    float pointerAngle = 45;
    /**
     * Start of the current 400 ms blink cycle in drawWarnings.
     */
    long warnTime;
    float coinPhase;
    /**
     * Frame step stored by updateSpin on its last full run. It is static, so every instance shares
     * it, and the next frame uses it to cap a sudden jump in frame time.
     */
    public static float momentum;
    /**
     * Coins still to be counted up on screen by drawScore. applyReward sets it and shownWin to the
     * full prize.
     */
    public int winAmount;
    public int shownWin;

    /**
     * Computes the pointer angle from the wheel centre (design 160, 225) and the pointer image
     * centre (design 48, 336). atan(111 / 112) gives about 44.7 degrees.
     */
    public SpinWheel() {
        renderer = GameView.getBitmapCache();
        // Angle of the pointer towards the wheel centre
        pointerAngle = (float) Math.toDegrees(Math.atan(Math.abs(toScreenX(65f) + toScreenX(320f) / 2f
                - (toScreenX(272f) + toScreenX(128f) / 2f))
                / Math.abs(toScreenX(320f) / 2 - (toScreenX(16f) + toScreenX(64f) / 2f))));
    }

    /**
     * Called once, when a forward spin has coasted to a stop. Sectors 0, 2 and 7 start the
     * spin-award text, and every other sector launches the coin flight and the score tab
     * (wheelState 1). The reward itself is granted later by applyReward.
     */
    private void selectSector() {
        spinPending = false;
        // Stays 0 if no edge matches, which only happens when rotation is above 360.
        int awardIndex = 0;

        // Determine which sector the wheel landed on based on rotation angle
        for (int i = 0; i < 14; i++) {
            if (rotation <= sectorEdges[i]) {
                awardIndex = i;
                break;
            }
        }

        switch (awardIndex) {
            case 0:
            case 2:
                // Spin rewards (x2 or x3)
                handProgress = 0;
                spinAwardPending = true;
                spinAward = (awardIndex == 0) ? 2 : 3;
                break;
            case 7:
                // Single spin reward
                handProgress = 0;
                spinAwardPending = true;
                spinAward = 1;
                break;
            default:
                // Coin rewards
                coinsFlying = true;
                // Starts the score-tab slide-in. drawScoreTab advances the state from here, and
                // animateCoins later moves it to 3.
                wheelState = 1;
                for (int i = 0; i < 6; i++) {
                    coinProgress[i] = 0;
                    // Arms the one-shot sound and bonus flags read by the coin animations.
                    coinRevealed[i] = true;
                }
                break;
        }
    }

    /**
     * Blinks a warning while the wheel still coasts in the wrong direction or too slowly. The
     * blink is red with alpha 255 for 200 ms and white with alpha 0 for the next 200 ms; after
     * that warnTime restarts and that frame keeps the previous alpha.
     */
    private void drawWarnings() {
        int glowColor = Color.RED;

        if (GameView.currentTimeMillis - warnTime <= 200) {
            glowColor = Color.RED;
            alpha = 255;
        } else if (GameView.currentTimeMillis - warnTime <= 400
                && GameView.currentTimeMillis - warnTime > 200) {
            glowColor = Color.WHITE;
            alpha = 0;
        } else {
            warnTime = GameView.currentTimeMillis;
        }
        if (movingBackward && velocity > 0) {
            renderer.drawOutlinedText("Wrong Direction!", 160, 200, 25,
                    glowColor, GameView.comicFont, Paint.Align.CENTER);

            renderer.drawOutlinedText("Spin Clock Via Only", 160, 225, 15,
                    Color.CYAN, GameView.comicFont, Paint.Align.CENTER);
        }
        else if (stopping && velocity > 0) {
            renderer.drawOutlinedText(" TOO SLOW!", 160, 200, 25, glowColor,
                    GameView.comicFont, Paint.Align.CENTER);
        }
        else if (!released && (stopping || movingBackward) && !dragging) {
            alpha = 255;
            messageType = 3;
        }
    }

    /**
     * Looks up the sector again from rotation, which cannot change between selectSector and this
     * call. While a coin flight or spin award runs, onTouch ignores input and updateSpin returns
     * early because released is false.
     */
    private void applyReward() {

        int awardedIndex = 0;
        for (int i = 0; i < 14; i++) {
            if (rotation <= sectorEdges[i]) {
                awardedIndex = i;
                break;
            }
        }

        switch (awardedIndex) {
            // Spin sectors add to slot 101 and clear spinAwardPending, which stops draw() calling
            // drawSpinsAwarded.
            case 0:
                IGT_GameActivity.coinStore.addRemaining(101, 2);
                spinAwardPending = false;
                break;

            case 1:
                // Coin sectors add the prize to slot 100 and also add it to each of the gameValues
                // totals 119, 122 and 125.
                IGT_GameActivity.coinStore.addRemaining(100, 75);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 75);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 75);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 75);
                winAmount = 75;
                break;

            case 2:
                IGT_GameActivity.coinStore.addRemaining(101, 3);
                spinAwardPending = false;
                break;

            case 3:
                IGT_GameActivity.coinStore.addRemaining(100, 180);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 180);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 180);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 180);
                winAmount = 180;
                break;

            case 4:
                IGT_GameActivity.coinStore.addRemaining(100, 250);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 250);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 250);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 250);
                winAmount = 250;
                break;

            case 5:
                IGT_GameActivity.coinStore.addRemaining(100, 150);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 150);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 150);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 150);
                winAmount = 150;
                break;

            case 6:
                IGT_GameActivity.coinStore.addRemaining(100, 30);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 30);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 30);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 30);
                winAmount = 30;
                break;

            case 7:
                IGT_GameActivity.coinStore.addRemaining(101, 1);
                spinAwardPending = false;
                break;

            case 8:
                IGT_GameActivity.coinStore.addRemaining(100, 100);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 100);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 100);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 100);
                winAmount = 100;
                break;

            case 9:
                IGT_GameActivity.coinStore.addRemaining(100, 200);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 200);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 200);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 200);
                winAmount = 200;
                break;

            case 10:
                IGT_GameActivity.coinStore.addRemaining(100, 50);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 50);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 50);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 50);
                winAmount = 50;
                break;

            case 11:
                IGT_GameActivity.coinStore.addRemaining(100, 300);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 300);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 300);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 300);
                winAmount = 300;
                break;

            case 12:
                IGT_GameActivity.coinStore.addRemaining(100, 40);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 40);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 40);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 40);
                winAmount = 40;
                break;

            case 13:
                IGT_GameActivity.coinStore.addRemaining(100, 125);
                IGT_GameActivity.gameValues.saveInt(119,
                        IGT_GameActivity.gameValues.getInt(119) + 125);
                IGT_GameActivity.gameValues.saveInt(122,
                        IGT_GameActivity.gameValues.getInt(122) + 125);
                IGT_GameActivity.gameValues.saveInt(125,
                        IGT_GameActivity.gameValues.getInt(125) + 125);
                winAmount = 125;
                break;

            default:
                break;
        }

        // Keeps the full prize so drawScore can count winAmount down at a rate proportional to it.
        shownWin = winAmount;
    }

    private void updateSpin() {

        // Works out to elapsed milliseconds / 1000, so a 16 ms frame gives 0.016.
        float frameDeltaSeconds = 0.5f * ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 500f);
        float lastMomentum = momentum;

        // If this frame's step exceeds the previous one by more than 1 (a stall longer than a
        // second), the previous step is used instead.
        if (lastMomentum != 0f && lastMomentum + 1f < frameDeltaSeconds)
            frameDeltaSeconds = lastMomentum;

        // Longer frames are scaled down more, so the forward friction grows more slowly than frame
        // time. For example, 0.045 becomes 0.03 and 0.08 becomes about 0.0296.
        if (frameDeltaSeconds >= 0.01f && frameDeltaSeconds < 0.02f) {
            frameDeltaSeconds /= 1.0f;
        } else if (frameDeltaSeconds >= 0.02f && frameDeltaSeconds < 0.03f) {
            frameDeltaSeconds /= 1.1f;
        } else if (frameDeltaSeconds >= 0.03f && frameDeltaSeconds < 0.04f) {
            frameDeltaSeconds /= 1.2f;
        } else if (frameDeltaSeconds >= 0.04f && frameDeltaSeconds < 0.05f) {
            frameDeltaSeconds /= 1.5f;
        } else if (frameDeltaSeconds >= 0.05f && frameDeltaSeconds < 0.06f) {
            frameDeltaSeconds /= 2.0f;
        } else if (frameDeltaSeconds >= 0.06f) {
            frameDeltaSeconds /= 2.7f;
        }

        // Nothing moves until a release. momentum is also left unchanged on these frames.
        if (!released)
            return;

        // Below 0.03 degrees per frame the wheel counts as stopped. Only a paid forward coast
        // (spinPending, not stopping) then picks its sector; weak or backward releases just end.
        if (velocity <= 0.03f) {
            velocity = 0f;
            released = false;
            GameView.inputActive = false;
            // Input is switched off here; onTouch turns it back on at the next accepted touch.
            if (movingForward && !stopping && spinPending)
                selectSector();
        }

        if (movingForward && !stopping) {
            // Forward friction proportional to frame time. Velocity 30 with a 0.016 step becomes
            // 29.52 and adds that to rotation.
            velocity -= velocity * frameDeltaSeconds;
            rotation += velocity;
        }
        else if (stopping) {
            // Too-slow and backward coasts lose a sixth of their speed every frame regardless of
            // frame time. This gives them a short fixed run: 30 drops below 0.03 after about 38
            // frames.
            velocity /= 1.2f;
            rotation += velocity;
        }

        if (movingBackward) {
            messageType = 1;
            velocity /= 1.2f;
            rotation -= velocity;
        }

        momentum = frameDeltaSeconds;
    }

    /**
     * Draws the frame under the wheel and the message chosen by messageType. In mode 0 it also
     * plays the tick sound whenever the sector changes, if setting 134 is 1.
     */
    private void drawOverlay() {
        renderer.drawImage(R.drawable.gaincoin_frame, 80, 370, 166, 64, true);

        if (messageType == 0) {

            int currentSector = 0;
            for (int i = 0; i < 14; i++) {
                if (rotation <= sectorEdges[i]) {
                    currentSector = i;
                    break;
                }
            }

            if (lastSector != currentSector) {
                if (IGT_GameActivity.gameValues.getInt(134) == 1)
                    GameView.playSound(28);

                lastSector = currentSector;
            }

            // number_hd is used as a vertical strip of 17 rows, each 0.0588 high; row
            // currentSector shows the sector's value.
            renderer.drawSlice(R.drawable.number_hd, 90f, 381f, 66f, 30f,
                    0.0f, currentSector * 0.0588f, 1f,
                    (currentSector + 1) * 0.0588f, true);

            // Spin sectors and coin sectors get different second labels, rows 15 and 14 of the
            // strip.
            if (currentSector == 0 || currentSector == 2 || currentSector == 7) {
                renderer.drawSlice(R.drawable.number_hd, 150f, 380f, 66f, 30f,
                        0.0f, 0.882f, 1f, 0.9408f, true);
            } else {
                renderer.drawSlice(R.drawable.number_hd, 150f, 380f, 66f, 30f,
                        0.0f, 0.8232f, 1f, 0.882f, true);
            }

        } else if (messageType == 1) {
            renderer.drawMaskedBitmap(alpha, R.drawable.tooslow_txt, 96f,
                    382f, 128f, 16f, 0f, 0f, 1f, 0.25f);
            renderer.drawMaskedBitmap(alpha, R.drawable.tooslow_txt, 96f,
                    397f, 128f, 16f, 0f, 0.25f, 1f, 0.5f);
        } else if (messageType == 2) {
            renderer.drawMaskedBitmap(alpha, R.drawable.tooslow_txt, 65f,
                    390f, 128f, 16f, 0f, 0.5f, 1f, 0.75f);
            renderer.drawMaskedBitmap(alpha, R.drawable.tooslow_txt, 115f,
                    390f, 128f, 16f, 0f, 0.75f, 1f, 1f);

        } else if (messageType == 3) {
            // Elapsed ms times 0.1, so the 30..70 window lasts about 400 ms of a 700 ms cycle.
            messageTimer += (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.02f * 5f;
            if (messageTimer > 30f && messageTimer < 70)
                if (IGT_GameActivity.coinStore.getRemaining(101) > 0)
                    renderer.drawSlice(R.drawable.number_hd, 118f,
                            383f, 74f, 24f, 0.0f, 0.9408f, 1f, 1f, true);
            if (messageTimer > 70)
                messageTimer = 0;
        }
    }

    /**
     * Turns finger drags into wheel rotation and a release into a launch. It always returns true,
     * so every event counts as handled, including those ignored here.
     */
    public boolean onTouch(int x, int y, MotionEvent motion) {
        // Ignores touches outside the vertical band and any touch during a paid forward coast, a
        // coin flight or a spin award.
        if (motion.getY() <= toScreenY(30) || motion.getY() >= toScreenX(420)
                || (released && movingForward && !stopping) || coinsFlying || spinAwardPending)
            return true;

        GameView.inputActive = true;

        // A new press clears the previous launch so a drag starts from rest.
        if (motion.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            pressTime = GameView.currentTimeMillis;
            touchStartX = motion.getX();
            touchStartY = motion.getY();
            lastTouchX = touchStartX;
            lastTouchY = touchStartY;
            velocity = 0f;
            movingForward = false;
            stopping = false;
        }
        if (motion.getAction() == MotionEvent.ACTION_MOVE) {
            float touchX = motion.getX();
            float touchY = motion.getY();
            // Angles of the previous and current finger positions around the drag pivot, in
            // radians from atan2.
            float lastTouchAngle = (float) Math.atan2((lastTouchY - (toScreenY(50f) + toScreenX(160f))),
                    (lastTouchX - toScreenX(160f)));
            float currentTouchAngle = (float) Math.atan2((touchY - (toScreenY(50f) + toScreenX(160f))),
                    (touchX - toScreenX(160f)));
            // A move from a positive to a negative angle has the new angle mirrored to positive. A
            // crossing at the ±π side (3.1 to −3.1) then gives 0 instead of about −355 degrees.
            if (lastTouchAngle > 0 && currentTouchAngle < 0)
                currentTouchAngle = -currentTouchAngle;
            velocity = (float) Math.toDegrees(currentTouchAngle - lastTouchAngle);
            rotation += velocity;
            lastTouchX = touchX;
            lastTouchY = touchY;
            released = false;
            // A zero step leaves both direction flags as they were.
            if (velocity < 0) {
                movingBackward = true;
                movingForward = false;
            } else if (velocity > 0) {
                movingForward = true;
                movingBackward = false;
            }
        }
        if (motion.getAction() == MotionEvent.ACTION_UP) {

            // With no spins left, the release only raises the out-of-spins message; the wheel is
            // not launched and dragging stays true.
            if (IGT_GameActivity.coinStore.getRemaining(101) <= 0) {
                outOfSpins = true;
                return true;
            }

            releaseTime = GameView.currentTimeMillis;
            dragDistance = (float) Math.sqrt((motion.getX() - touchStartX)
                    * (motion.getX() - touchStartX)
                    + (motion.getY() - touchStartY)
                    * (motion.getY() - touchStartY));
            released = true;
            // The press time is converted into 60 ms units by integer division before the float
            // conversion, and 0 becomes 1 to avoid dividing by zero. For example, 300 px in 600 ms
            // gives duration 10 and velocity 30.
            float duration = (releaseTime - pressTime) / 60;
            if (duration <= 0)
                duration = 1;
            float speed = dragDistance / duration;
            velocity = speed;

            // A forward release at 25 or less is too slow and costs nothing. A backward release is
            // also not paid, and updateSpin only decays it.
            if (velocity <= 25f && velocity >= 0 && movingForward) {
                stopping = true;
                messageType = 2;
            } else if (movingForward) {
                stopping = false;
                spinPending = true;
                // A paid spin takes one from slot 101 at release time, before the outcome is
                // known.
                IGT_GameActivity.coinStore.addRemaining(101, -1);
                messageType = 0;
                showSpinLabel = true;
                // velocity is above 25 here, so lastSector starts above 28. That can never equal a
                // sector index, so the first overlay frame plays the tick sound.
                lastSector = velocity + 3f;
            }
            dragging = false;
        }

        return true;
    }

    /**
     * Moves the "-1 SPIN" text from (125, 33) to (160, 210) over 2.5 s (0.4 progress per second).
     * The size is 22.5 at both ends and peaks at 30 at progress 0.5, and the label hides itself on
     * completion.
     */
    public void drawSpinLabel() {
        float speed = 0.4f * ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 1000f);

        float labelX = (1f - labelProgress) * 125f + labelProgress * 160f;
        float labelY = (1f - labelProgress) * 33f + labelProgress * 210f;
        float labelTextSize = 0f;

        if (labelProgress <= 0.5f) {
            labelTextSize = 1.5f + labelProgress;
            labelTextSize = labelTextSize * 15f;
        } else {
            labelTextSize = 2.5f - labelProgress;
            labelTextSize = labelTextSize * 15f;
        }

        renderer.drawOutlinedText("-1 SPIN", (int) labelX, (int) labelY,
                (int) labelTextSize, Color.WHITE, GameView.comicFont,
                Paint.Align.CENTER);

        labelProgress += speed;

        if (labelProgress >= 1f) {
            showSpinLabel = false;
            labelProgress = 0f;
        }
    }

    public void drawHand() {

        // The hint shows only within 3 s of spinEndTime and while the wheel is not coasting;
        // reset() and the end of the score tab both restart that window.
        if (GameView.currentTimeMillis - spinEndTime <= 3000
                && released == false) {

            final float speed = 1f * ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 1000f);

            renderer.drawRotatedBitmap(R.drawable.aero, 155f, 225f, 128f,
                    128f, 0f);

            // Quadratic Bezier at handProgress. At 0.5 the weights are 0.25, 0.5 and 0.25, giving
            // (240, 275).
            float handX = (1.0f - handProgress) * (1.0f - handProgress)
                    * handStart[0] + (1.0f - handProgress) * 2f
                    * handProgress * handControl[0] + handProgress
                    * handProgress * handEnd[0];
            float handY = (1.0f - handProgress) * (1.0f - handProgress)
                    * handStart[1] + (1.0f - handProgress) * 2f
                    * handProgress * handControl[1] + handProgress
                    * handProgress * handEnd[1];

            renderer.drawRotatedBitmap(R.drawable.hand, handX, handY, 64f, 128f, 0f);

            // One full pass per second, then it loops from the start.
            handProgress += speed;

            if (handProgress >= 1f) {
                handProgress = 0f;
            }
        }

    }

    public void draw() {
        // Physics stops while the game is paused, but drawing continues.
        if (!IGT_GameActivity.isPaused)
            updateSpin();

        // Wraps by a single turn, so a 380 becomes 20. The wrap comes before any drawing so every
        // sector lookup in this frame sees a value in 0..360.
        if (rotation > 360)
            rotation -= 360;
        if (rotation < 0)
            rotation += 360;

        renderer.drawRotatedRect(R.drawable.fortunewheel,
                (float) toScreenX(0f), (float) toScreenX(65f),
                (float) toScreenX(320f), (float) toScreenX(320f), rotation);

        renderer.drawSubRotated(R.drawable.pointer, toScreenX(16f),
                toScreenX(272f), toScreenX(64f), toScreenX(128f), 0, 0, 1, 1, pointerAngle);
        // Order matters: drawScoreTab moves wheelState and animateCoins reads coinProgress on this
        // frame, after the wheel itself is drawn.
        drawWarnings();

        drawHand();

        drawOverlay();

        drawScoreTab();

        if (outOfSpins)
            drawNoMoreSpins();

        if (coinsFlying) {
            animateCoins();
        }

        if (spinAwardPending) {
            drawSpinsAwarded();
        }

        if (showSpinLabel) {
            drawSpinLabel();
        }
    }

    /**
     * Spins the glow by 5 degrees per call, so its speed follows the frame rate; it resets to 0
     * after passing 360.
     */
    public void drawGlowCoin() {
        renderer.drawSubRotated(R.drawable.glow_coin, (float) toScreenX(147f),
                (float) toScreenY(8f), toScreenX(35f), toScreenY(35f), 0, 0, 1,
                1, (int) glowAngle);
        glowAngle += 5;
        if (glowAngle > 360)
            glowAngle = 0;
    }

    /**
     * Flies coins along the cubic curve into the score tab. The first coin to land grants the
     * prize once (spinResolved), and when coin 5 lands the tab moves to draining (wheelState 3)
     * and the hint window restarts.
     */
    public void animateCoins() {
        // Rebuilt every call: coin 0 starts at size 30 and the others get a size from the
        // staggered chain below. From progress 0.5 a coin shrinks as (1.3 − p) × 40, which is 32
        // at 0.5 and 12 at 1.
        float scales[] = {30, 0, 0, 0, 0, 0};
        float coinSpeed = 0.09f * ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 1000f);
        float phaseSpeed = 4f *  ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 800f);

        int frameIndex = Math.round((coinPhase + 0.5f));
        float uStart = frameIndex / 16f;
        float uSize = 0.0625f;

        // Only coins 0 to 4 are drawn. The chain advance and coinPhase update sit inside the loop,
        // so each call moves them five times.
        for (int i = 0; i < 5; i++) {
            if (coinProgress[i] >= 0.5f)
                scales[i] = (1.3f - coinProgress[i]) * 40f;

            float coinX = curvePoint(0, i);
            float coinY = curvePoint(1, i);

            if (coinProgress[i] < 1f)
                renderer.drawSubScaled(R.drawable.s_coin, coinX, coinY,
                        toScreenX(scales[i]), toScreenY(scales[i]), (int) uStart, 0,
                        uSize, 1);

            coinProgress[0] += coinSpeed;

            // Plays the launch sound once per flight by consuming coinRevealed[1].
            if (coinRevealed[1]) {
                if (IGT_GameActivity.gameValues.getInt(134) == 1)
                    GameView.playSound(24);

                coinRevealed[1] = false;
            }

            // Stagger each coin launch based on previous coin's progress
            if (coinProgress[0] >= 0.16f) {
                coinProgress[1] += coinSpeed;
                scales[1] = (coinProgress[1] + 0.5f) * 40f;
            }
            if (coinProgress[1] >= 0.16f) {
                coinProgress[2] += coinSpeed;
                scales[2] = (coinProgress[2] + 0.5f) * 40f;
            }
            if (coinProgress[2] >= 0.16f) {
                coinProgress[3] += coinSpeed;
                scales[3] = (coinProgress[3] + 0.5f) * 40f;
            }
            if (coinProgress[3] >= 0.16f) {
                coinProgress[4] += coinSpeed;
                scales[4] = (coinProgress[4] + 0.5f) * 40f;
            }
            if (coinProgress[4] >= 0.16f) {
                coinProgress[5] += coinSpeed;
                scales[5] = (coinProgress[5] + 0.5f) * 40f;
            }

            // Clamp a landed coin
            if (coinProgress[i] >= 1f) {
                coinProgress[i] = 1f;

                if (coinRevealed[0]) {
                    if (IGT_GameActivity.gameValues.getInt(134) == 1)
                        GameView.playSound(25);

                    coinRevealed[0] = false;
                }

                // Apply reward only once on first coin landing
                if (!spinResolved) {
                    applyReward();
                    spinResolved = true;
                }
            }

            coinPhase += phaseSpeed;
            if(coinPhase > 15) coinPhase = 0;
        }

        if (coinProgress[5] >= 1.0f) {
            coinsFlying = false;
            wheelState = 3;
            spinEndTime = GameView.currentTimeMillis;
        }
    }

    /**
     * Draws the score tab according to wheelState. slideSpeed is elapsed ms / 100, so a 16 ms
     * frame moves the tab 2.56 units and it goes from −30 to −10 in about eight frames.
     */
    public void drawScoreTab() {
        if (wheelState == 0)
            return;

        float frameDeltaSeconds = (float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 800f;
        float slideSpeed = 8.0f * frameDeltaSeconds;

        renderer.drawSlice(R.drawable.score_tab, 115f, tabOffset, 85f, 85f,
                0.75f, 0f, 1f, 1f, true);

        if (wheelState == 1) {
            renderer.drawSlice(R.drawable.coinbox, 135f, tabOffset + 7f, 50f,
                    50f, 0f, 0f, 0.125f, 1f, true);
            tabOffset += slideSpeed * 16f;
            if (tabOffset >= -10f) {
                tabOffset = -10f;
                wheelState = 2;
            }
        } else if (wheelState == 2) {
            // coinbox is an 8-frame strip, 0.125 wide each; coinCount rounds to frame 0..7 and is
            // clamped at 7 while the coins fill it.
            int frame = (int) (coinCount + 0.5f);
            float u = frame * 0.125f;
            renderer.drawSlice(R.drawable.coinbox, 135f, 7f, 50f, 50f, u,
                    0f, u + 0.125f, 1f, true);
            coinCount += slideSpeed * 2f;
            if (coinCount > 3f)
                drawGlowCoin();
            if (coinCount >= 7f)
                coinCount = 7f;
        } else if (wheelState == 3) {
            // Draining truncates coinCount − 0.5, so values between 0 and 0.5 still map to frame
            // 0.
            int frame = (int) (coinCount - 0.5f);
            float u = frame * 0.125f;
            renderer.drawSlice(R.drawable.coinbox, 135f, 7f, 50f, 50f, u,
                    0f, u + 0.125f, 1f, true);
            coinCount -= slideSpeed;
            if (coinCount >= 4f)
                drawGlowCoin();
            // Empty box: clears the once-per-spin reward guards so the next spin can pay again,
            // then slides the tab out.
            if (coinCount <= 0) {
                wheelState = 4;
                coinCount = 0;

                spinResolved = false;
                bonusGiven = false;
            }
        } else if (wheelState == 4) {
            renderer.drawSlice(R.drawable.coinbox, 135f, tabOffset + 7f, 50f,
                    50f, 0f, 0f, 0.125f, 1f, true);
            tabOffset -= slideSpeed * 8f;
            // Hides the tab, puts it back at −30 for the next slide-in and restarts the hint-hand
            // window.
            if (tabOffset <= -70f) {
                tabOffset = -30;
                wheelState = 0;
                spinEndTime = GameView.currentTimeMillis;
            }
        }
    }

    /**
     * Flies six coins in a straight line from design point (240, 120) to (160, 30). The first coin
     * whose coinRevealed flag is still set when it lands grants a slot-100 bonus from networkData
     * for setting 103, once per flight.
     */
    public void animateRewardCoins() {
        final float scales[] = {20f, 0, 0, 0, 0, 0};
        float speed = 0.5f * ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 1000f);
        float phaseSpeed = 1f * ((float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 800f);

        int frameIndex = Math.round((coinPhase + 0.5f));
        float uStart = frameIndex / 16f;
        float uSize = 0.0625f;
        float startX = toScreenX(240f);
        float startY = toScreenY(120f);
        float targetX = toScreenX(160f);
        float targetY = toScreenY(30f);

        for (int i = 0; i < 6; i++) {
            float coinX = (1.0f - coinProgress[i]) * startX + coinProgress[i]
                    * targetX;
            float coinY = (1.0f - coinProgress[i]) * startY + coinProgress[i]
                    * targetY;

            if (coinProgress[i] >= 0.5f)
                scales[i] = (1.3f - coinProgress[i]) * 40f;

            if (coinProgress[i] < 1)
                renderer.drawSubScaled(R.drawable.s_coin, coinX, coinY,
                        toScreenX(scales[i]), toScreenY(scales[i]), (int) uStart, 0,
                        uSize, 1);

            coinProgress[0] += speed;

            // Each coin advances once the coin before it has reached 0.16. This sits inside the
            // outer loop, so the whole chain advances six times per call.
            for (int c = 0; c < 5; c++) {
                if (coinProgress[c] >= 0.16f) {
                    coinProgress[c + 1] += speed;
                    scales[c + 1] = (coinProgress[c + 1] + 0.5f) * 30f;
                }
            }

            if (coinProgress[i] >= 1f) {
                coinProgress[i] = 1f;

                // coinRevealed must have been armed, as selectSector does, or no sound or bonus
                // fires.
                if (coinRevealed[i]) {
                    if (IGT_GameActivity.gameValues.getInt(134) == 1)
                        GameView.playSound(21);

                    if (!bonusGiven) {
                        IGT_GameActivity.coinStore.addRemaining(100,
                                IGT_GameActivity.networkData
                                        .getCoinReward(IGT_GameActivity.gameValues
                                                .getInt(103)));

                        bonusGiven = true;
                    }
                    coinRevealed[i] = false;
                }
            }

            coinPhase += phaseSpeed;
            if(coinPhase > 15) coinPhase = 0;
        }

        if (coinProgress[5] >= 1f) {
            coinsFlying = false;
            wheelState = 3;
        }
    }

    /**
     * Moves the "+N SPIN(S)" text along a quadratic curve from (60, 325) through control point
     * (250, 500) to (90, 23) over 2.5 s. The award is applied when the curve ends.
     */
    public void drawSpinsAwarded() {
        float t = 1.0f;
        float speed = (float) (GameView.currentTimeMillis - GameView.lastFrameTime) / 1000f;

        float xs[] = {60, 250, 90};
        float ys[] = {325, 500, 23};

        speed *= 0.4f;
        // Quadratic Bezier:
        float px = (1f - handProgress) * (1f - handProgress) * xs[0] + (1f
                - handProgress) * 2f * handProgress * xs[1] + handProgress
                * handProgress * xs[2];
        float py = (1f - handProgress) * (1f - handProgress) * ys[0] + (1f
                - handProgress) * 2f * handProgress * ys[1] + handProgress
                * handProgress * ys[2];

        // Any count other than 1 uses the plural "SPINS".
        if (spinAward > 1)
            renderer.drawText("+" + spinAward + " SPINS", (int) px, (int) py,
                    18, Color.YELLOW, GameView.comicFont);
        else
            renderer.drawText("+" + spinAward + " SPIN", (int) px, (int) py,
                    18, Color.YELLOW, GameView.comicFont);

        handProgress += speed;

        // On reward animation complete: apply the spin reward
        if (handProgress >= t) {
            // For spin sectors, applyReward adds the spins and clears spinAwardPending, so draw()
            // stops calling this method.
            applyReward();
            spinAward = -1;
            messageType = 3;
        }
    }

    public void drawNoMoreSpins() {
        renderer.drawSlice(R.drawable.gamehint_hd, 35f, 160f, 250f, 160f,
                0f, 0f, 1f, 1f, true);
        renderer.drawText("No More Spins..", 80, 225, 25, Color.YELLOW,
                GameView.comicFont);
    }

    public void reset() {
        // Runs the StatsScreen period check, then restores a full idle state. That includes the
        // sector edges, every flag and animation value, the score tab parked at −30, and the hint
        // window starting now.
        StatsScreen.checkStatsPeriod();
        sectorEdges[0] = 15;
        sectorEdges[1] = 45;
        sectorEdges[2] = 55;
        sectorEdges[3] = 85;
        sectorEdges[4] = 105;
        sectorEdges[5] = 135;
        sectorEdges[6] = 170;
        sectorEdges[7] = 190;
        sectorEdges[8] = 225;
        sectorEdges[9] = 245;
        sectorEdges[10] = 280;
        sectorEdges[11] = 295;
        sectorEdges[12] = 330;
        sectorEdges[13] = 360;
        rotation = 0;
        velocity = 0;
        glowAngle = 0;
        released = false;
        movingForward = false;
        movingBackward = false;
        stopping = false;
        showSpinLabel = false;
        spinAwardPending = false;
        // Starts on the blinking message rather than the sector readout.
        messageType = 3;
        handProgress = 0;
        warnTime = GameView.currentTimeMillis;
        coinPhase = 0;
        spinAward = -1;
        wheelState = 0;
        labelProgress = 0;
        tabOffset = -30;
        spinResolved = false;
        bonusGiven = false;
        spinPending = false;
        lastSector = 0;
        messageTimer = 0;
        rotation = 0;
        released = false;
        outOfSpins = false;
        coinsFlying = false;
        spinAwardPending = false;
        // This later assignment overrides the −1 set above, so spinAward ends at 0.
        spinAward = 0;
        spinEndTime = warnTime;
        dragging = false;
        momentum = 0;
        // Places the shared cancel button for this screen.
        GameView.cancelBtn.setLayout(239, 150, 41, 41);

    }

    /**
     * Scales from a 320-wide design space and rounds to the nearest pixel. On a 720-wide game, 160
     * becomes 360.5 and then 360.
     */
    public int toScreenX(float x) {
        return (int) (x / 320f * IGT_GameActivity.gameWidth + 0.5f);
    }

    /**
     * Same rounding from a 480-high design space.
     */
    public int toScreenY(float y) {
        return (int) (y / 480f * IGT_GameActivity.gameHeight + 0.5f);
    }

    /**
     * Cubic Bézier at the coin's progress t, reading x for mode 0 and y for mode 1. At t = 0 it
     * gives curveStart[mode], at t = 1 curveEnd[mode].
     */
    public float curvePoint(int mode, int bubbleIndex) {
        // Standard cubic weights (1 − t)³, 3(1 − t)²t, 3(1 − t)t² and t³. At t = 0.5 they are 1/8,
        // 3/8, 3/8 and 1/8.
        return 1 * (1f - coinProgress[bubbleIndex]) * (1f - coinProgress[bubbleIndex])
                * (1f - coinProgress[bubbleIndex]) * curveStart[mode] + 3 * (1f - coinProgress[bubbleIndex])
                * (1f - coinProgress[bubbleIndex]) * coinProgress[bubbleIndex] * curveFirstControl[mode] + 3
                * (1f - coinProgress[bubbleIndex]) * coinProgress[bubbleIndex]
                * coinProgress[bubbleIndex] * curveSecondControl[mode] + 1
                * coinProgress[bubbleIndex] * coinProgress[bubbleIndex]
                * coinProgress[bubbleIndex] * curveEnd[mode];
    }

    /**
     * Shows the slot-100 total minus the prize still counting up, so the displayed number climbs
     * toward the stored total. Each frame removes shownWin × elapsed / 10000, which takes about 10
     * s for the full prize. The int cast truncates, so 100 − 0.16 becomes 99.
     */
    public void drawScore() {
        float speed = (float)(GameView.currentTimeMillis - GameView.lastFrameTime) / 10000;

        if (winAmount > 0)
            winAmount = (int) ((int) winAmount - (shownWin * speed));

        renderer.drawText(
                ""+(IGT_GameActivity.coinStore
                        .getRemaining(100) - winAmount), 235, 24, 22,
                Color.YELLOW, GameView.comicFont);
    }
}
