package snake.game;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Reaches the windows' private Swing fields and runs work on the event thread. */
final class TestKit {
    private TestKit() {}

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static String text(Object owner, String label) throws Exception {
        return ((javax.swing.JLabel) get(owner, label)).getText();
    }

    static void click(Object owner, String button) throws Exception {
        onEdt(() -> { ((javax.swing.JButton) get(owner, button)).doClick(); return null; });
    }

    static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** A panel joined to its report as Main joins them, with its timer stopped so no step runs. */
    static GamePanel stoppedPanel() throws Exception {
        return onEdt(() -> {
            GamePanel gp = new GamePanel();
            Report rp = new Report();
            rp.setGP(gp);
            gp.setReport(rp);
            stop(gp);
            return gp;
        });
    }

    static void stop(GamePanel gp) throws Exception {
        ((Timer) get(gp, "timer")).stop();
    }

    /** Waits up to five seconds, checking on the event thread, until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !onEdt(done); i++) Thread.sleep(100);
        if (!onEdt(done)) throw new AssertionError("timed out waiting");
    }

    /** Waits for a window of this type to show, as a player's start opens it. */
    static <T extends Frame> T showing(Class<T> type) throws Exception {
        AtomicReference<T> shown = new AtomicReference<>();
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) if (type.isInstance(f) && f.isShowing()) shown.set(type.cast(f));
            return shown.get() != null;
        });
        return shown.get();
    }

    static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Frame f : Frame.getFrames()) f.dispose();
            return null;
        });
    }
}
