/*
 * Tests how the report saves and loads past results through a file named savefile. The file holds
 * the average-score and epsilon label texts joined by '+'. Saving writes the current labels and
 * copies them into the past labels. Building a report reads the file into the past labels. If no
 * file exists, it writes one from the current labels, which default to '0'.
 */
package snake.game;

import static org.junit.jupiter.api.Assertions.*;
import static snake.game.TestKit.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReportTest {
    /**
     * A relative path, so all tests share one file in the working directory.
     */
    private static final Path SAVEFILE = Path.of("savefile");

    @AfterEach
    void closeWindows() throws Exception {
        disposeAll();
    }

    private static void assertPast(Report rp, String avg, String epsilon) throws Exception {
        assertEquals("Avg score (last 50 episodes): " + avg, text(rp, "avgpast"));
        assertEquals("Epsilon: " + epsilon, text(rp, "epsilpast"));
    }

    @Test
    void saveWritesTheCurrentReport() throws Exception {
        GamePanel gp = stoppedPanel();
        Report rp = get(gp, "rp");
        set(gp, "score", 4);
        gp.resetEpisode();
        click(rp, "save");
        assertEquals("Avg score (last 50 episodes): 4.0+Epsilon: 1.0", Files.readString(SAVEFILE));
        assertPast(rp, "4.0", "1.0");
    }

    @Test
    void loadShowsTheSavedReport() throws Exception {
        Files.writeString(SAVEFILE, "Avg score (last 50 episodes): 2.5+Epsilon: 0.5");
        Report rp = onEdt(Report::new);
        assertPast(rp, "2.5", "0.5");
    }

    @Test
    void missingSavefileIsWrittenFromTheCurrentLabels() throws Exception {
        Files.deleteIfExists(SAVEFILE);
        Report rp = onEdt(Report::new);
        assertEquals("Avg score (last 50 episodes): 0+Epsilon: 0", Files.readString(SAVEFILE));
        assertPast(rp, "0", "0");
    }

    @Test
    void unwritableSavefileStillBuildsTheReport() throws Exception {
        Files.deleteIfExists(SAVEFILE);
        // A folder in its place can be neither read nor written as the file.
        Files.createDirectory(SAVEFILE);
        try {
            Report rp = onEdt(Report::new);
            // With no file to read or write, construction still completes and the past labels stay
            // '0'.
            assertPast(rp, "0", "0");
        } finally {
            Files.delete(SAVEFILE);
        }
    }

    @Test
    void reportAloneShowsPastAndDefaultValues() throws Exception {
        Files.writeString(SAVEFILE, "Avg score (last 50 episodes): 1.5+Epsilon: 0.9");
        Report.main(new String[0]);
        Report rp = showing(Report.class);
        assertPast(rp, "1.5", "0.9");
        // With no game attached, the current epsilon keeps its default '0'.
        assertEquals("Epsilon: 0", text(rp, "epsilcurr"));
    }
}
