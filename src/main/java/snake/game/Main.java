/*
 * Builds the main window around a GamePanel and shows the training run: score, episode, elapsed
 * seconds, a speed spinner with a save button, and a button that opens the Report. The constructor
 * links the Report and the GamePanel to each other before restarting the game, because an episode
 * end calls Report.updateCurr, which reads back from the panel. After that, three things run side
 * by side: the panel's own step timer, a 100 ms Swing timer refreshing the score and episode
 * labels, and a background thread counting seconds. Background music loops from a classpath file
 * if it can be loaded.
 */
package snake.game;

import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.Timer;

public final class Main extends javax.swing.JFrame {
    private static final Logger logger = Logger.getLogger(Main.class.getName());
    private int sec = 0;
    private int speedval;
    /**
     * Created with the frame, so its constructor reads or writes the save file before the panel
     * exists. It is linked to the panel in the constructor.
     */
    private Report rp = new Report();
        

    public Main() {
        initComponents();
        // Both links must be in place before an episode can end, since resetEpisode calls
        // rp.updateCurr, which reads through gp.
        rp.setGP(this.gamePanel);
        gamePanel.setReport(rp);
        // The panel already started a game in its own constructor. This restarts it with a fresh
        // snake, new food and a new timer.
        gamePanel.startGame();
        startTimeCounter();
        this.speedval= 100;
        // The refresh period is fixed here at 100 ms; later speed changes affect only the game
        // timer.
        Timer scoreTimer = new Timer(speedval, e ->{
            updateUI();
        });
        scoreTimer.start();
        // The spinner model starts at 0, so this call shows 100 in the spinner and sets the game's
        // step delay to match.
        setSpeed();
        playSound();
        
        
        
    }
    /**
     * Kept in a field so the playing clip can still be reached after playSound returns.
     */
    private Clip c;
    /**
     * Loads /rss/music.wav from the classpath and loops it without end. Any exception is
     * swallowed, and the game then runs without sound.
     */
    public void playSound(){
        try{
         AudioInputStream audioInputStream =AudioSystem.getAudioInputStream(getClass().getResource("/rss/music.wav"));
           this.c = AudioSystem.getClip();
           c.open(audioInputStream);
           c.loop(Clip.LOOP_CONTINUOUSLY);
           c.start();
        }catch(Exception e){}
    }

    public void startTimeCounter(){
        // The loop never ends; it counts one second per pass of sleeping. The label is set through
        // invokeLater because Swing components are meant to be changed only on the event dispatch
        // thread.
        new Thread(()->{
            while(true){
                try{
                    Thread.sleep(1000);
                    this.sec++;
                    java.awt.EventQueue.invokeLater(() -> this.timestarted.setText("Time since the start: "+ this.sec+" seconds"));
                    
                }catch(Exception e){}
            }
        }).start();
    }
    /**
     * Runs on the event dispatch thread from scoreTimer and polls the panel, so the labels can
     * trail the game by up to 100 ms.
     */
    public void updateUI(){
        scoreLabel.setText("Score: "+gamePanel.getScore());
        this.epiLabel.setText("Episode: "+gamePanel.getEpisode());
    }
    /**
     * Sends speedval to both the spinner and the panel. GamePanel.setDelay restarts its timer, so
     * the new delay applies from the next tick.
     */
    public void setSpeed(){
        speed.setValue(this.speedval);
        gamePanel.setDelay(this.speedval);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creating the panel also loads its image and starts its first game.
        gamePanel = new GamePanel();
        Report = new javax.swing.JButton();
        scoreLabel = new javax.swing.JLabel();
        epiLabel = new javax.swing.JLabel();
        speedLabel = new javax.swing.JLabel();
        speed = new javax.swing.JSpinner();
        secLabel = new javax.swing.JLabel();
        save = new javax.swing.JButton();
        timestarted = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Let’s GOOO! AI Snake!");
        // A fixed frame size keeps the panel width, and so the painted cell size, constant.
        setResizable(false);

        // These groups replace the layout GamePanel set for itself, so here the panel's preferred
        // size is 363 by 357 pixels.
        javax.swing.GroupLayout gamePanelLayout = new javax.swing.GroupLayout(gamePanel);
        gamePanel.setLayout(gamePanelLayout);
        gamePanelLayout.setHorizontalGroup(
            gamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 363, Short.MAX_VALUE)
        );
        gamePanelLayout.setVerticalGroup(
            gamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 357, Short.MAX_VALUE)
        );

        Report.setText("Report");
        Report.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ReportActionPerformed(evt);
            }
        });

        scoreLabel.setText("Score: 0");

        // Placeholder text; updateUI overwrites it on the first refresh.
        epiLabel.setText("Episode: 15");

        speedLabel.setText("Speed Control: ");

        // Initial value 0, minimum 0, no maximum, steps of 1.
        speed.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));

        secLabel.setText("milisec/step");

        save.setText("save");
        save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });

        timestarted.setText("Time since the start: 0 seconds ");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(timestarted)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(speedLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(speed, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(scoreLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 62, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(epiLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(secLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(save, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addComponent(Report, javax.swing.GroupLayout.PREFERRED_SIZE, 341, javax.swing.GroupLayout.PREFERRED_SIZE)))
            .addComponent(gamePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(gamePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(scoreLabel)
                    .addComponent(epiLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(speed, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(speedLabel)
                        .addComponent(save)
                        .addComponent(secLabel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(Report, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(timestarted)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void saveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveActionPerformed
        // The spinner model holds Integer values of 0 or more, so the cast holds and Timer.setDelay
        // accepts the value. Nothing is applied until save is pressed.
        this.speedval = (int)speed.getValue();
        setSpeed();
    }//GEN-LAST:event_saveActionPerformed

    private void ReportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ReportActionPerformed
        // Shows the same Report instance each time. Its current labels keep updating while it is
        // hidden.
        rp.setVisible(true);
    }//GEN-LAST:event_ReportActionPerformed

    public static void main(String args[]) {
        // The frame is built and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(() -> new Main().setVisible(true));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton Report;
    private javax.swing.JLabel epiLabel;
    private GamePanel gamePanel;
    private javax.swing.JButton save;
    private javax.swing.JLabel scoreLabel;
    private javax.swing.JLabel secLabel;
    private javax.swing.JSpinner speed;
    private javax.swing.JLabel speedLabel;
    private javax.swing.JLabel timestarted;
    // End of variables declaration//GEN-END:variables
}
