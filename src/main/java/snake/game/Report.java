/*
 * Shows a window with the current training figures and the last saved ones. GamePanel calls
 * updateCurr at each episode end to put the average of recent scores and epsilon into the current
 * labels, which needs setGP to have been called first. At construction, the past labels are filled
 * from a one-line file named savefile in the working directory. Pressing save copies the current
 * labels into the past ones and writes them, joined by a plus sign, to that file. The stored line
 * is exactly the two label texts, so loading only splits it back into them.
 */
package snake.game;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Report extends javax.swing.JFrame {
    private static final Logger logger = Logger.getLogger(Report.class.getName());
    
    /**
     * Source of the figures shown by updateCurr. It stays unset until setGP, so updateCurr must
     * not run before that.
     */
    private GamePanel gp;

    public Report() {
        initComponents();
        // The past labels come from disk right after the components exist. The current labels
        // still hold their initial texts, which are what gets written if no usable file is found.
        loadReport();
    }
    public void updateCurr(){
        // Label texts are stored as they are, e.g. "Avg score (last 50 episodes): 2.5" with a
        // float average, and "Epsilon: 0.995" after one episode.
        avgcurr.setText("Avg score (last 50 episodes): "+gp.getavg()); 
        epsilcurr.setText("Epsilon: "+gp.getepsil());
    }
    public void setGP(GamePanel gp){
        this.gp = gp;
    }
    /**
     * Reads one line of the form "<avg label>+<epsilon label>". If the file is missing, empty or
     * lacks the separator, it is written from the current labels, e.g. "Avg score (last 50
     * episodes): 0", and then read again if that write succeeded.
     */
    public void loadReport(){
        try(Scanner s = new Scanner(new File("savefile"))){
            // split takes a regular expression, so the plus is escaped. Text after a second plus
            // is ignored. A line without a plus gives a single part, which is caught below as an
            // index error.
            String[] parts = s.nextLine().split("\\+");
            this.avgpast.setText(parts[0]);
            this.epsilpast.setText(parts[1]);
        }catch(FileNotFoundException | NoSuchElementException | ArrayIndexOutOfBoundsException ex){
            // The rewritten line joins two non-empty label texts with a plus, so the second call
            // finds two parts and the recursion stops. If the write fails, the past labels keep
            // the copied current values.
            if (this.saveReport()) loadReport();
        }
       
        
    }
    /**
     * Returns false, and logs why, if the file could not be written.
     */
    private boolean saveReport(){
        // The past labels are updated even if the write below fails.
        this.avgpast.setText(this.avgcurr.getText());
        this.epsilpast.setText(this.epsilcurr.getText());
        // FileWriter replaces any existing content, so the file holds only the last saved line.
        try(FileWriter w = new FileWriter("savefile")){
            w.write(this.avgcurr.getText()+"+"+this.epsilcurr.getText());
            return true;
        }catch(Exception e){
            logger.log(Level.WARNING, "Could not write savefile", e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        currentreport = new javax.swing.JLabel();
        epsilcurr = new javax.swing.JLabel();
        avgcurr = new javax.swing.JLabel();
        pastreport = new javax.swing.JLabel();
        avgpast = new javax.swing.JLabel();
        epsilpast = new javax.swing.JLabel();
        save = new javax.swing.JButton();
        close = new javax.swing.JButton();

        // No close operation is set, so the frame keeps JFrame's default of hiding on close, just
        // as the Close button does.
        setTitle("Report");
        setResizable(false);

        currentreport.setFont(new java.awt.Font("AppleGothic", 0, 36)); // NOI18N
        currentreport.setText("Current Report");

        epsilcurr.setFont(new java.awt.Font("Helvetica Neue", 0, 18)); // NOI18N
        epsilcurr.setText("Epsilon: 0");

        avgcurr.setFont(new java.awt.Font("Helvetica Neue", 0, 18)); // NOI18N
        avgcurr.setText("Avg score (last 50 episodes): 0");

        pastreport.setFont(new java.awt.Font("AppleGothic", 0, 36)); // NOI18N
        pastreport.setText("Past Report");

        avgpast.setFont(new java.awt.Font("Helvetica Neue", 0, 18)); // NOI18N
        // The "NA" placeholders are replaced in the constructor by loadReport.
        avgpast.setText("Avg score (last 50 episodes): NA");

        epsilpast.setFont(new java.awt.Font("Helvetica Neue", 0, 18)); // NOI18N
        epsilpast.setText("Epsilon: NA");

        save.setText("Save Current Report");
        save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });

        close.setText("Close");
        close.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(close, javax.swing.GroupLayout.PREFERRED_SIZE, 370, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(epsilpast)
                    .addComponent(avgpast)
                    .addComponent(epsilcurr)
                    .addComponent(avgcurr)
                    .addComponent(pastreport)
                    .addComponent(save, javax.swing.GroupLayout.PREFERRED_SIZE, 370, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(currentreport, javax.swing.GroupLayout.PREFERRED_SIZE, 313, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(16, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addComponent(currentreport)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(avgcurr, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(epsilcurr, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(pastreport)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(avgpast, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(epsilpast, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(save, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(close, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void closeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeActionPerformed
        // Hides rather than disposes, so Main can show the same window again with its labels
        // intact.
        setVisible(false);
    }//GEN-LAST:event_closeActionPerformed

    private void saveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveActionPerformed
        saveReport();
    }//GEN-LAST:event_saveActionPerformed

    public static void main(String args[]) {
 
        // Runs without a GamePanel. Past figures load and save still works, but nothing calls
        // updateCurr.
        java.awt.EventQueue.invokeLater(() -> new Report().setVisible(true));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel avgcurr;
    private javax.swing.JLabel avgpast;
    private javax.swing.JButton close;
    private javax.swing.JLabel currentreport;
    private javax.swing.JLabel epsilcurr;
    private javax.swing.JLabel epsilpast;
    private javax.swing.JLabel pastreport;
    private javax.swing.JButton save;
    // End of variables declaration//GEN-END:variables
}
