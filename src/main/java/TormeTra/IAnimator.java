package TormeTra;

import OSPABA.Simulation;

/**
 * What the animation parts (e.g. AnimQueue) and the simulation need of an animator: its
 * simulation, registration of items and the hooks called around simulations and replications.
 */
public interface IAnimator {

	public Simulation getSimulation();

	public void register(AnimItem item);

	public void prepareSimulation();

	public void prepareReplication();

	public void replicationFinished();

	public void simulationFinished();

	public void clearAll();
}
