package TormeTra;

import javax.swing.JToolBar;

/**
 * Tool bar of the animator.
 */
public class AnimToolBar extends JToolBar {

	private Animator animator;

	public AnimToolBar(Animator animator) {
		this.animator = animator;
	}
}
