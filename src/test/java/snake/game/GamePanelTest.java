/*
 * Tests the snake panel's game step, Q-learning and danger state on a panel whose timer is
 * stopped, so a step runs only when a test calls gameStep. Private fields are read and set through
 * the reflection helpers. Setting epsilon to zero makes the choice the stored best action, which
 * is action 0 for an unseen state. From the starting head at (5,5), action 0 moves the head to
 * (6,5).
 */
package snake.game;

import static org.junit.jupiter.api.Assertions.*;
import static snake.game.TestKit.*;

import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GamePanelTest {
    @AfterEach
    void closeWindows() throws Exception {
        disposeAll();
    }

    /**
     * Leaves a one-cell snake, so only the head's cell decides crashes and danger bits.
     */
    private static void placeHead(GamePanel gp, int x, int y) throws Exception {
        LinkedList<Point> snake = get(gp, "snake");
        snake.clear();
        snake.add(new Point(x, y));
    }

    @Test
    void eatingGrowsTheSnakeAndScores() throws Exception {
        GamePanel gp = stoppedPanel();
        set(gp, "epsilon", 0.0);
        set(gp, "food", new Point(6, 5));
        String state = gp.getState();
        gp.gameStep();
        assertEquals(1, gp.getScore());
        assertEquals(List.of(new Point(6, 5), new Point(5, 5)), get(gp, "snake"));
        HashMap<String, double[]> q = get(gp, "qTable");
        assertEquals(0.5, q.get(state)[0], 1e-9);
    }

    @Test
    void crashEndsTheEpisodeAndReportsIt() throws Exception {
        GamePanel gp = stoppedPanel();
        set(gp, "epsilon", 0.0);
        set(gp, "score", 3);
        // From (9,5), action 0 crashes; the lost score of 3 becomes the report's only recorded
        // episode, hence the average 3.0.
        placeHead(gp, 9, 5);
        String state = gp.getState();
        gp.gameStep();
        HashMap<String, double[]> q = get(gp, "qTable");
        assertEquals(-1.0, q.get(state)[0], 1e-9);
        assertEquals(0, gp.getScore());
        assertEquals(2, gp.getEpisode());
        assertEquals(List.of(new Point(5, 5)), get(gp, "snake"));
        Report rp = get(gp, "rp");
        assertEquals("Avg score (last 50 episodes): 3.0", text(rp, "avgcurr"));
    }

    @Test
    void resetEpisodeKeepsTheLast50ScoresAndDecaysEpsilon() throws Exception {
        GamePanel gp = stoppedPanel();
        // Fills the history with 0 to 49, so adding 70 must drop the oldest score; epsilon falls
        // from 1.0 to 0.995.
        for (int i = 0; i < 50; i++) gp.avr.add(i);
        set(gp, "score", 70);
        gp.resetEpisode();
        assertEquals(50, gp.avr.size());
        assertEquals(1, gp.avr.get(0));
        assertEquals(70, gp.avr.get(49));
        assertEquals(0.995, gp.getepsil(), 1e-12);
    }

    @Test
    void qTableLearnsAndIsExploited() throws Exception {
        GamePanel gp = stoppedPanel();
        HashMap<String, double[]> q = get(gp, "qTable");
        q.put("next", new double[] {2, 1, 0});
        // The entry for 'now' starts at zero; reward 5 and the best stored value 2 for 'next' give
        // 0.68.
        gp.updateQ("now", 0, 5, "next");
        assertEquals(0.68, q.get("now")[0], 1e-9);
        set(gp, "epsilon", 0.0);
        q.put("seen", new double[] {0, 2, 1});
        assertEquals(1, gp.chooseAction("seen"));
        assertEquals(0, gp.chooseAction("unseen"));
    }

    @Test
    void turnsHeadWhereGetLeftAndGetRightPoint() throws Exception {
        GamePanel gp = stoppedPanel();
        // Four turns each way cover every heading; setDirection(1) must turn onto the previous
        // left cell and 2 onto the previous right cell.
        for (int i = 0; i < 4; i++) {
            Point left = gp.getLeft();
            gp.setDirection(1);
            assertEquals(left, gp.getForward());
        }
        for (int i = 0; i < 4; i++) {
            Point right = gp.getRight();
            gp.setDirection(2);
            assertEquals(right, gp.getForward());
        }
    }

    @Test
    void stateJoinsTheThreeDangerBits() throws Exception {
        GamePanel gp = stoppedPanel();
        // At (5,5) no neighbour is blocked, so all three bits before '|' are zero; each edge cell
        // below sets exactly one of them.
        assertTrue(gp.getState().startsWith("000|"));
        placeHead(gp, 5, 0);
        String rightOnly = gp.getState();
        assertTrue(rightOnly.startsWith("001|"), rightOnly);
        placeHead(gp, 9, 5);
        assertTrue(gp.getState().startsWith("100|"));
        placeHead(gp, 5, 9);
        assertTrue(gp.getState().startsWith("010|"));
    }

    @Test
    void appleImageIsLoaded() throws Exception {
        assertNotNull(get(stoppedPanel(), "appleImage"));
    }
}
