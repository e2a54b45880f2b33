/*
 * Sets up the full-screen game in onCreate: the window size, two stores loaded from data files,
 * the server client seeded from resource settings, preferences, three main-thread handlers,
 * billing and services, then the GameView with a progress spinner laid over it. Game code talks
 * back only through statics. messageHandler takes int codes, dialogHandler takes bundles keyed by
 * decide, and progressHandler shows or hides the spinner. The dialog flags are set again by
 * dismiss listeners, so the game can ask for the same dialog later. onCreate's order matters: the
 * holder is set before anything that might use it, and the size is set before the GameView.
 */
package com.ralrozo.swipedfruitslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.itemstore.MoreGamesPanel;
import app.itemstore.PowerItemStore;
import app.itemstore.ScreenStore;
import app.itemstore.ServerClient;
import billing.IapManager;
import com.ralrozo.an.adlibrary2.Ad_Handler;
import gameservices.GameServices;

/**
 * The game's only activity. It sizes the game to the window, builds the stores and the GameView,
 * and answers the messages and dialog requests the game posts to it.
 */
public class IGT_GameActivity extends Activity implements IapManager.PurchaseListener {
    /**
     * Window size in pixels, read once in onCreate.
     */
    public static int gameWidth;
    public static int gameHeight;
    public static ScreenStore gameValues;
    public static PowerItemStore coinStore;
    public static ServerClient networkData;
    /**
     * Main-thread handler for game codes: 1 runs gameView.init, 5 finishes the activity, and 10
     * and 11 show store-page toasts; other codes do nothing.
     */
    public static Handler messageHandler;
    public static boolean isPaused;
    /**
     * Cleared when the retry dialog is dismissed.
     */
    public static boolean dialogShowing;
    public static boolean billingReady;
    /**
     * Set back to true by the name dialog's dismiss listener.
     */
    public static boolean nameDialogAllowed = true;
    /**
     * Set back to true when the power-up dialog is dismissed.
     */
    public static boolean powerDialogAllowed = true;
    /**
     * Set only by the Resume button, just before startLevel runs.
     */
    public static boolean isResuming;
    /**
     * Length of a time-attack game in minutes: 1, 2 or 5.
     */
    public static int timeAttackMinutes;
    /**
     * Nonzero when the chosen offline mode has a saved game.
     */
    public static int savedGameSlot;
    /**
     * The file LevelManager saves a running game to.
     */
    public static SharedPreferences savedStatePrefs;
    /**
     * The file holding "playerName" and "deviceId".
     */
    public static SharedPreferences prefs;
    public static GameView currentView;
    /**
     * Static so game code can reach the spinner through getProgressHandler without holding the
     * activity.
     */
    private static Handler progressHandler;
    private static GameServices gameServices;
    public IapManager iapManager;
    private Handler dialogHandler;
    private GameView gameView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which comes last in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The 320x480 layout is scaled to the window. The LoadingScreen made by the GameView
        // constructor reads this size, so it is set first.
        gameWidth = getResources().getDisplayMetrics().widthPixels;
        gameHeight = getResources().getDisplayMetrics().heightPixels;
        // Set before any other setup, so code reached from here on that asks GameContextHolder
        // already gets this activity.
        GameContextHolder.activity = this;

        gameValues = ScreenStore.create(0, this);
        gameValues.init(null, this);
        gameValues.load("screenstore.dat", this, 69);
        coinStore = PowerItemStore.create();
        coinStore.init(null, this);
        coinStore.load("powerstore.dat", this, 11);
        // Starting coins (100) and spins (101) come from the data file; a saved balance stays.
        coinStore.initRemaining(100, coinStore.getDefault(100));
        // initRemaining is given the data file's default for id 101.
        coinStore.initRemaining(101, coinStore.getDefault(101));
        // The game server's address comes from a resource setting, stored where the lookup reads
        // its cached host and port.
        int hostKey = getResources().getInteger(R.integer.server_host_key);
        // The keys themselves come from integer resources, so the store slots used for host and
        // port match whatever the lookup is given.
        int portKey = getResources().getInteger(R.integer.server_port_key);
        // Seeds host and port only when no positive port is stored; on first launch the stored
        // port is 0, so both are written, and a port stored earlier is kept.
        if (gameValues.getInt(portKey) <= 0) {
            gameValues.saveText(hostKey, getString(R.string.server_host));
            gameValues.saveInt(portKey, getResources().getInteger(R.integer.server_port));
        }
        networkData = ServerClient.attach(gameValues);
        networkData.startServerLookup(portKey, hostKey);
        prefs = getSharedPreferences("playerPref", Context.MODE_PRIVATE);
        // A deviceId of 0 means none has been made yet. commit writes synchronously, so the
        // generated id is on disk before play starts and stays the same on later launches.
        if (prefs.getInt("deviceId", 0) == 0) {
            prefs.edit().putInt("deviceId", networkData.generateId()).commit();
        }
        savedStatePrefs = getSharedPreferences("gameStatePref", Context.MODE_PRIVATE);

        // All three handlers run on the main looper, so messages posted from the game thread do
        // their UI work on the main thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                onGameMessage(message.what);
            }
        };
        dialogHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                showGameDialog(message.getData());
            }
        };
        // Any code other than 1 or 3 hides the spinner, so code 5 would hide it too.
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // 1 and 3 start a wait (bitmap loading, joining a room), 2 and 4 end it.
                progressBar.setVisibility(message.what == 1 || message.what == 3 ? View.VISIBLE : View.GONE);
            }
        };
        iapManager = new IapManager(this);
        // Read once here; a later change in billing availability does not update it.
        billingReady = iapManager.isAvailable();
        gameServices = new GameServices();
        // Statics outlive an activity instance within the process, so these flags are reset on
        // every create.
        nameDialogAllowed = true;
        powerDialogAllowed = true;
        dialogShowing = false;

        // Made after gameWidth and gameHeight are set, because its constructor reads them through
        // the loading screen.
        gameView = new GameView(this);
        currentView = gameView;
        gameView.setSurfaceSize(gameWidth, gameHeight);
        RelativeLayout root = new RelativeLayout(this);
        root.addView(gameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        // Hidden until a code 1 or 3 message arrives.
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        centered.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(progressBar, centered);
        MoreGamesPanel.create(this, R.drawable.btn_close, R.drawable.moregames_header, root);
        // There is no ad server: the settings fetch fails and the helpers keep their defaults.
        Ad_Handler.ad_all_InitialInAppStatus(iapManager.isAdFree());
        // Runs after the ad-free status is passed in on the line above.
        Ad_Handler.ad_ints_init(this, "", "");
        gameView.registerAdListener();
        // The assembled layout is installed last, once the view, spinner and panel are in it.
        setContentView(root);
    }

    private void onGameMessage(int what) {
        switch (what) {
            case 1:
                // Sent from the first loading frame, once the bitmap cache exists.
                gameView.init();
                break;
            case 5:
                finish();
                break;
            case 10:
                Toast.makeText(this, "The store page could not be opened.", Toast.LENGTH_LONG).show();
                break;
            case 11:
                Toast.makeText(this, "The store page could not be opened: no network or no store app.",
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    public Handler getDialogHandler() {
        return dialogHandler;
    }

    private void showGameDialog(Bundle data) {
        // Bundles without a decide key are ignored, and so are unknown keys, which fall to the
        // default case.
        String decide = data.getString("decide");
        if (decide == null) {
            return;
        }
        switch (decide) {
            case "loaded":
                // The game is ready: the interstitial helper loads its first ad.
                Ad_Handler.ad_ints_displayAd();
                break;
            case "noCoins":
                showInfo("Not enough coins", "You don't have enough coins for this. Get more in the store.");
                break;
            case "name":
            // A first name and a name change open the same dialog.
            case "nameChange":
                askName();
                break;
            // The dismiss listener is attached to the dialog showInfo has already shown, which is
            // why showInfo returns it.
            case "powerChange":
                showInfo("Power-up in use", "This power-up is partly used. It can be changed once it is used up.")
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                powerDialogAllowed = true;
                            }
                        });
                break;
            case "alert":
                // The bundle's int alert is the level handed to startLevel; Bundle.getInt gives 0
                // if it is missing.
                askResume(data.getInt("alert"));
                break;
            case "retryAlert":
                askRetry();
                break;
            case "roomNotFound":
                showInfo("Room not found", "The room could not be found. Please try again.");
                break;
            case "playerNotFound":
                showInfo("Player not found", "You are no longer in the room. Please join again.");
                break;
            case "ServerFull":
                showInfo("Server full", "All rooms are full. Please try again later.");
                break;
            case "NetworkSlow":
                showInfo("Network slow", "The network is too slow to join a room. Please try again.");
                break;
            default:
                break;
        }
    }

    private AlertDialog showInfo(String title, String text) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton("OK", null).show();
    }

    /**
     * The field starts with the saved name. OK stores the trimmed text only when it is non-empty,
     * so "  Ann " is saved as "Ann", while a blank entry keeps the old name. Any dismissal, by OK,
     * Cancel or Back, allows the dialog again.
     */
    private void askName() {
        final EditText field = new EditText(this);
        field.setSingleLine(true);
        field.setText(prefs.getString("playerName", ""));
        new AlertDialog.Builder(this)
                .setTitle("Player name")
                .setMessage("Enter the name other players will see.")
                .setView(field)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = field.getText().toString().trim();
                        if (name.length() > 0) {
                            prefs.edit().putString("playerName", name).commit();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        nameDialogAllowed = true;
                    }
                })
                .show();
    }

    /**
     * Both buttons clear savedGameSlot and start the same level; Resume differs only by setting
     * isResuming first. Back closes the dialog without running either button, so no level starts.
     */
    private void askResume(final int level) {
        new AlertDialog.Builder(this)
                .setTitle("Saved game")
                .setMessage("Resume your saved game or start a new one?")
                .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isResuming = true;
                        savedGameSlot = 0;
                        GameView.startLevel(level);
                    }
                })
                .setNegativeButton("New game", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        savedGameSlot = 0;
                        GameView.startLevel(level);
                    }
                })
                .show();
    }

    /**
     * Only the dismiss listener clears dialogShowing, so it is cleared on Yes, No and Back alike.
     */
    private void askRetry() {
        new AlertDialog.Builder(this)
                .setTitle("Retry")
                .setMessage("Restart this level?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same restart as the try-again button.
                        gameView.onClick(GameView.tryAgainBtn);
                    }
                })
                .setNegativeButton("No", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        if (MoreGamesPanel.isVisible()) {
            MoreGamesPanel.hide();
        } else if (Ad_Handler.ad_all_onBackPressed()) {
            // The ad helper consumed the press, so nothing else reacts to it.
            return;
        } else if (GameView.getMode() == 0) {
            int screen = ScreenRenderer.getScreenState();
            // Screen 19 goes to 0, and screen 0 goes to 19 when no stats or tutorial popup is
            // open; every other menu screen acts as if the back button were tapped.
            if (screen == 19) {
                ScreenRenderer.setScreen(0);
            } else if (screen == 0 && !GameView.statsPopupOpen && !GameView.tutorialPopupOpen) {
                ScreenRenderer.setScreen(19);
            } else {
                gameView.onClick(GameView.backBtn);
            }
        } else if (GameView.getMode() == 1 && LevelManager.getState() == 0 && !LevelManager.tutorialRunning) {
            // In mode 1, only state 0 with no tutorial running opens the options; in all other
            // cases Back does nothing.
            gameView.onClick(GameView.optionsBtn);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only set here; onResume does not touch it.
        isPaused = true;
        Ad_Handler.ad_all_onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ad_Handler.ad_all_onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The game thread is stopped before the activity's own teardown.
        gameView.stopThread();
        super.onDestroy();
    }

    /**
     * Credits a purchase the billing service reports as paid: the number at the end of the
     * product id is the amount of coins or spins.
     */
    public void onPurchased(String sku) {
        // All non-digits are stripped and the rest is parsed: "coins_500" gives 500. An id with no
        // digit makes parseInt throw NumberFormatException.
        int amount = Integer.parseInt(sku.replaceAll("\\D", ""));
        // Any id containing "coin" credits id 100, and every other id credits 101, so "spins_10"
        // adds 10 to 101.
        coinStore.addRemaining(sku.contains("coin") ? 100 : 101, amount);
    }

    public static int getTimeAttackMinutes() {
        return timeAttackMinutes;
    }

    public static GameServices getGameServices() {
        return gameServices;
    }

    public static Handler getProgressHandler() {
        return progressHandler;
    }

    /**
     * Called on screen changes; shows an interstitial when one is due.
     */
    public static void onScreenChange() {
        // The ad helper decides whether an interstitial is due.
        Ad_Handler.ad_ints_displayAd();
    }

    public static void trackScreen(String name) {
        gameServices.trackScreen(name);
    }

    public static void logLevelEvent(String name, int level) {
        gameServices.logLevelEvent(name, level);
    }

    public static boolean isNetworkAvailable(Context context) {
        return Ad_Handler.hasInternetConn(context);
    }

    public static boolean isPlayStoreInstalled(Context context) {
        try {
            // The package lookup throws NameNotFoundException when the store app is not installed,
            // which the catch turns into false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
