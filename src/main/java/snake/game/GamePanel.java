/*
 * Plays Snake on a 10 by 10 grid, steered by a tabular Q-learning agent rather than a player. A
 * Swing Timer calls gameStep on each tick. Each step encodes the surroundings as a state string,
 * picks one of three relative moves, moves the snake, scores the move, updates the Q-table and
 * repaints. A collision ends the episode in resetEpisode, which records the score, refreshes the
 * attached Report, lowers epsilon and restarts with a new timer. The danger and food helpers read
 * the shared snake, food and heading fields, so they describe the board as it is at the moment of
 * the call.
 */
package snake.game;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.Timer;

public class GamePanel extends javax.swing.JPanel {
    private LinkedList<Point> snake = new LinkedList<>();
    private Point food;
    /**
     * Heading as a unit step on one axis. It starts at (1,0) and only rotation changes it, so
     * exactly one of dx and dy is nonzero.
     */
    private int dx = 1, dy = 0;
    private double reward = 0;
    /**
     * Chance of a random move. It starts at 1.0, so the first episode is pure exploration.
     */
    private double epsilon = 1.0;
    /**
     * Keys are getState strings such as "010|front". Each value holds one estimate per action (0
     * straight, 1 and 2 turns) and starts as zeros the first time the state is seen.
     */
    private HashMap<String, double[]> qTable = new HashMap<>();
    private int delay = 100;
    private int action;
    private BufferedImage appleImage;
    private Timer timer;
    private int score;
    private int episode = 1;
    /**
     * Scores of the most recent episodes, at most 50, oldest first, averaged by getavg.
     */
    ArrayList<Integer> avr = new ArrayList<>();
    private Report rp;

    public GamePanel() {
        try {
            // If the image cannot be read, appleImage stays null and the game still starts.
            appleImage = ImageIO.read(getClass().getResource("/rss/apple.png"));
            
        } catch (Exception e) {}
        initComponents();
        startGame();

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 382, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 382, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    public void setDelay(int newDelay){
        this.delay = newDelay;
        // The timer is restarted so the new delay takes effect at once. The timer already exists
        // because the constructor runs startGame.
        timer.stop();
        timer.setDelay(delay);
        timer.start();
    }
    public void setReport(Report rp){
        this.rp = rp;
    }


    public void startGame() {
        resetScore();
        spawnFood();

        // The old timer must be stopped before it is replaced, or both would keep firing gameStep.
        if (timer != null) timer.stop();

        timer = new Timer(this.delay, e -> gameStep());
        timer.start();
    }

    public void resetScore() {
        snake.clear();
        snake.add(new Point(5, 5));
        dx = 1; dy = 0;
    }

    public void gameStep() {
        // The state is read before turning, so the update credits the action to the situation it
        // was chosen in.
        String state = getState();
        action = chooseAction(state);

        setDirection(action);
        Point head = getHead();

        Point newHead = new Point(head.x + dx, head.y + dy);

        // Collision is tested before the head is added. A crash gives reward -10 and no next
        // state, so the update uses 0 as the future value.
        if (hitWall(newHead) || snake.contains(newHead)) {
            this.reward = -10;
            updateQ(state, action, reward, null);
            resetEpisode();
            return;
        }

        // A new head is always added. On food the tail is kept, so the length grows by one;
        // otherwise the tail is dropped and the length stays the same.
        snake.addFirst(newHead);
        if (newHead.equals(food)) {
            this.reward = 5;
            score++;
            spawnFood();
        } else {
            snake.removeLast();
            this.reward = -0.05;
        }
        String nextState = getState();
        updateQ(state, action, reward, nextState);
        repaint();
    }

    //game phase
    public String getState() {
        // Three danger bits, then the food direction. For example, a wall ahead only, with food
        // above while heading (1,0), gives "100|up".
        return "" + dangerAhead() + dangerLeft() + dangerRight() + "|" + foodDirection();
    }

    public int chooseAction(String state) {
        qTable.putIfAbsent(state, new double[3]);
        //explore with odds
        if (Math.random() < epsilon) return (int)(Math.random() * 3);

        //exploit how to get to food
        double[] q = qTable.get(state);
        // Ties go to the lowest index, so a state never updated (all zeros) goes straight.
        int best = 0;
        for (int i = 0; i < 3; i++) if (q[i] > q[best]) best = i;
        return best;
    }
    public Point getHead(){
        return snake.getFirst();
    }
    public boolean hitWall(Point point){
        return point.x >= 10 || point.y >= 10 || point.x < 0 || point.y < 0;
    }
    public void updateQ(String state, int action, double reward, String nextState) {
        qTable.putIfAbsent(state, new double[3]);

        double[] currentQ = qTable.get(state);

        double bestNext = 0;
        if (nextState != null) {
            qTable.putIfAbsent(nextState, new double[3]);
            double[] nextQ = qTable.get(nextState);
            bestNext = Math.max(nextQ[0], Math.max(nextQ[1], nextQ[2]));
        }

        // Q-learning update with rate 0.1 and discount 0.9. Starting from Q=0, reward 5 with best
        // next value 2 gives 0.1*(5+1.8)=0.68; a crash from Q=0 gives -1.
        currentQ[action] += 0.1 * (reward + 0.9 * bestNext - currentQ[action]);
    }
    public void resetEpisode(){
        // The oldest score is dropped before adding, so the list never exceeds 50 entries.
        if(avr.size()>=50){
            avr.remove(0);
        }
        // The score is recorded before it is zeroed below. rp must already be set through
        // setReport before the first crash.
        avr.add(score);
        rp.updateCurr();
        //decay epsilon
        this.epsilon *= 0.995;

        resetScore();
        score = 0;
        spawnFood();

        
        this.episode++;
        // startGame clears the snake and spawns food again, then replaces the timer with one at
        // the current delay.
        startGame();
    }

    public int getEpisode(){
        return this.episode;
    }
    public float getavg(){
        float avg = 0;
        for(int i = 0; i < avr.size(); i++){
            avg+=avr.get(i);
        }
        return avg/avr.size();
    }
    
    public double getepsil(){
        return this.epsilon;
    }

    /**
     * Action 1 rotates (dx,dy) to (-dy,dx), e.g. (1,0) to (0,1). Action 2 rotates it to (dy,-dx),
     * e.g. (1,0) to (0,-1). These are exactly the cells that getLeft and getRight test.
     */
    public void setDirection(int action) {
        if(action==0){
            return;
        }
        else if (action == 1) { //turn left
            int temp = dx;
            dx = -dy;
            dy = temp;
        } else if (action == 2) { //turn right
            int temp = dx;
            dx = dy;
            dy = -temp;
        }
    }


    public int getScore(){
        return this.score;
    }
    public void spawnFood(){
        // Draws again until the cell is off the snake, so it takes longer as the snake fills the
        // 100 cells.
        do{
            food = new Point((int)(Math.random() * 10), (int)(Math.random() *10));
        }while(snake.contains(food));
    }
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Cells are square and sized from the width alone. A 363-pixel width gives 36-pixel cells
        // with a few pixels left over.
        int cell = getWidth() / 10;
        for (int i = 0; i < 10; i++)g.drawLine(i * cell, 0, i * cell, getHeight());
        for (int i = 0; i < 10; i++)g.drawLine(0, i * cell, getWidth(), i * cell);

        for (int i = 0; i < snake.size(); i++) {
            Point p = snake.get(i);
            g.fillRect(p.x * cell, p.y * cell, cell, cell);
        }

        g.drawImage(appleImage, food.x * cell, food.y * cell, cell, cell, this);
    }
    /**
     * The cell entered by action 0. getLeft and getRight give the cells entered by actions 1 and
     * 2.
     */
    public Point getForward(){
        Point head = snake.getFirst();
        return new Point(head.x + dx, head.y + (dy));
    }
    public Point getLeft(){
        Point head = snake.getFirst();
        return new Point(head.x - (dy), head.y + (dx));
    }
    public Point getRight(){
        Point head = snake.getFirst();
        return new Point(head.x + (dy), head.y - (dx));
    }
    public boolean isDanger(Point p){
        return snake.contains(p) || hitWall(p);
    }
    public int dangerAhead(){
        if(isDanger(getForward())){
            return 1;
        }else{
            return 0;
        }
    }
    public int dangerLeft(){
        if(isDanger(getLeft())){
            return 1;
        }else{
            return 0;
        }
    }
    public int dangerRight(){
        if(isDanger(getRight())){
            return 1;
        }else{
            return 0;
        }
    }
    /**
     * Labels the food relative to the heading. Side checks come first, so only food in the head's
     * row or column (for horizontal headings) yields front or back. Heading (1,0) at (5,5): food
     * at (7,5) gives "front", (3,5) gives "back", (7,2) gives "up".
     */
    public String foodDirection() {
        Point head = snake.getFirst();

        int dxFood = food.x - head.x;
        int dyFood = food.y - head.y;

        if (dx == 1) {
            if (dyFood < 0) //up
                return "up";
            if (dyFood > 0) //down
                return "down";
            if (dxFood > 0) //front
                return "front";
            return "back";
        }

        if (dx == -1) {
            if (dyFood < 0) //up
                return "down";
            if (dyFood > 0) //down
                return "up";
            if (dxFood < 0) //front
                return "front";
            return "back";
        }
        if (dy == 1) {
            if (dxFood > 0) //right
                return "right";
            if (dxFood < 0) //left
                return "left";
            if (dyFood > 0) //front
                return "front";
            return "back";
        }

        if (dy == -1) {
            if (dxFood > 0) //left
                return "left";
            if (dxFood < 0) //right
                return "right";
            if (dyFood < 0) //front
                return "front";
            return "back";
        }
        return "front";
    }
}
