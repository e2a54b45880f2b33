// Stand-in for the online game services (leaderboards, achievements, analytics), which the
// project cannot reach. It shows nothing: each call is only recorded as a line in calls.
package gameservices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServices {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public void submitScore(String leaderboardId, int score) {
        calls.add("submitScore " + leaderboardId + " " + score);
    }

    public void unlockAchievement(String achievementId, boolean showPopup, int percent) {
        calls.add("unlockAchievement " + achievementId);
    }

    public void logLevelEvent(String name, int level) {
        calls.add("logLevelEvent " + name + " " + level);
    }

    public void trackScreen(String name) {
        calls.add("trackScreen " + name);
    }

    public void showAchievements() {
        calls.add("showAchievements");
    }

    public void showLeaderboards() {
        calls.add("showLeaderboards");
    }

    public void showLeaderboard(String leaderboardId) {
        calls.add("showLeaderboard " + leaderboardId);
    }
}
