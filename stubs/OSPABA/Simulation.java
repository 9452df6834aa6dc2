package OSPABA;

/**
 * Stand-in for {@code OSPABA.Simulation} of the OSPABA simulation library, which the animator is
 * made for and which no package registry serves. It holds only what the animator asks of a
 * simulation: the current time, the running / paused / max-speed flags and whether an animator is
 * attached. The setters let a host (the example) play the simulation's part.
 */
public class Simulation {
    private volatile double currentTime = 0;
    private volatile boolean running = false;
    private volatile boolean paused = false;
    private volatile boolean maxSpeed = false;
    private volatile boolean animatorExists = false;

    public double currentTime() {
        return currentTime;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(boolean maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public boolean animatorExists() {
        return animatorExists;
    }

    public void setAnimatorExists(boolean animatorExists) {
        this.animatorExists = animatorExists;
    }
}
