/*
 * Drives the full game window through its start method and constructor, checking results on the
 * event thread. The checks cover the title and panel size, learning on the panel's own timer, and
 * labels tracking the score and episode. They also cover the speed spinner applying only on save,
 * the elapsed-time label, the music clip, and the report opened from the main window. The report
 * tests use a Main whose timer is stopped at once, so episodes end with chosen scores.
 */
package snake.game;

import static org.junit.jupiter.api.Assertions.*;
import static snake.game.TestKit.*;

import java.util.HashMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JSpinner;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainTest {
    @AfterEach
    void closeWindows() throws Exception {
        disposeAll();
    }

    @Test
    void startShowsTheGameWindow() throws Exception {
        Main.main(new String[0]);
        Main main = showing(Main.class);
        assertEquals("Let’s GOOO! AI Snake!", main.getTitle());
        GamePanel gp = get(main, "gamePanel");
        assertTrue(gp.isShowing() && gp.getWidth() > 300);
    }

    @Test
    void snakePlaysAndLearnsByItself() throws Exception {
        Main main = onEdt(Main::new);
        GamePanel gp = get(main, "gamePanel");
        HashMap<String, double[]> q = get(gp, "qTable");
        // Timer ticks step the game, and a step records a Q entry, so the table fills within the
        // wait.
        waitFor(() -> !q.isEmpty());
    }

    @Test
    void labelsFollowTheGame() throws Exception {
        Main main = onEdt(Main::new);
        GamePanel gp = get(main, "gamePanel");
        waitFor(() -> !text(main, "epiLabel").equals("Episode: 15"));
        onEdt(() -> { stop(gp); return null; });
        // The pause lets label updates already queued run before the labels are compared with the
        // getters.
        Thread.sleep(300);
        assertEquals("Score: " + gp.getScore(), text(main, "scoreLabel"));
        assertEquals("Episode: " + gp.getEpisode(), text(main, "epiLabel"));
    }

    @Test
    void speedAppliesOnlyWhenSaved() throws Exception {
        Main main = onEdt(Main::new);
        GamePanel gp = get(main, "gamePanel");
        // The spinner value alone leaves the delay at 100 ms; only the save button copies 7 into
        // the timer.
        onEdt(() -> { ((JSpinner) get(main, "speed")).setValue(7); return null; });
        assertEquals(100, ((Timer) get(gp, "timer")).getDelay());
        click(main, "save");
        assertEquals(7, ((Timer) get(gp, "timer")).getDelay());
    }

    @Test
    void timeSinceTheStartCountsUp() throws Exception {
        Main main = onEdt(Main::new);
        waitFor(() -> text(main, "timestarted").matches("Time since the start: [1-9]\\d* seconds"));
    }

    @Test
    void musicOpensAndLoopsWhereThereIsADevice() throws Exception {
        Main main = onEdt(Main::new);
        assertNotNull(AudioSystem.getAudioInputStream(Main.class.getResource("/rss/music.wav")));
        Clip c = get(main, "c");
        // The clip can be null, so the running check applies only when one was opened.
        if (c != null) assertTrue(c.isRunning());
    }

    /** Main as a player starts it, its game stopped before the first step, so episodes end on cue. */
    private static Main stoppedMain() throws Exception {
        // Swing runs timer ticks on this same thread, so none can step the game between
        // construction and stop.
        return onEdt(() -> {
            Main main = new Main();
            stop(get(main, "gamePanel"));
            return main;
        });
    }

    private static Report openReportAfterEpisode(Main main, int score) throws Exception {
        GamePanel gp = get(main, "gamePanel");
        set(gp, "score", score);
        // The reset records the score for the average; stopping again in the same call keeps the
        // game still.
        onEdt(() -> { gp.resetEpisode(); stop(gp); return null; });
        click(main, "Report");
        return get(main, "rp");
    }

    @Test
    void reportShowsTheRunningGame() throws Exception {
        Report rp = openReportAfterEpisode(stoppedMain(), 2);
        assertTrue(rp.isShowing());
        assertEquals("Avg score (last 50 episodes): 2.0", text(rp, "avgcurr"));
        assertEquals("Epsilon: 1.0", text(rp, "epsilcurr"));
    }

    @Test
    void closeHidesTheReportAndReopeningShowsCurrentValues() throws Exception {
        Main main = stoppedMain();
        Report rp = openReportAfterEpisode(main, 0);
        click(rp, "close");
        assertFalse(rp.isVisible());
        openReportAfterEpisode(main, 6);
        assertTrue(rp.isShowing());
        // 3.0 is the mean of the episodes 0 and 6, showing that reopening refreshes the values.
        assertEquals("Avg score (last 50 episodes): 3.0", text(rp, "avgcurr"));
        assertEquals("Epsilon: 0.995", text(rp, "epsilcurr"));
    }
}
