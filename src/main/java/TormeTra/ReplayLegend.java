package TormeTra;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * List of the loaded replications, drawn in the top right corner under the loading indicator. A
 * press on a row replays that replication from its start; the replayed one is highlighted.
 */
public class ReplayLegend {

	/* Replay manager */
	private final ReplayManager mReplayManager;

	/* Rows, placed by the last draw */
	private Rectangle[] mRows;

	/* Button state of the last update, so a press acts once */
	private boolean mWasDown = false;

	private Rectangle mHover;

	private Color mBackground = new Color(204, 204, 204);
	private Color mBlue = new Color(53, 187, 255);
	private Font mFont = new Font("SansSerif", Font.PLAIN, 12);

	ReplayLegend(ReplayManager replayManager) {
		mReplayManager = replayManager;
	}

	/**
	 * @param mouseDown whether the left button is down
	 * @param mouse mouse rectangle, may be null
	 * @return whether the press falls on the legend
	 */
	public boolean update(boolean mouseDown, Rectangle mouse) {
		boolean press = mouseDown && !mWasDown;
		mWasDown = mouseDown;

		int row = rowAt(mouse);
		if (!mouseDown || row < 0) {
			return false;
		}
		if (press) {
			mReplayManager.selectReplication(row);
		}
		return true;
	}

	private int rowAt(Rectangle mouse) {
		Rectangle[] rows = mRows;
		if (mouse == null || rows == null) {
			return -1;
		}
		for (int i = 0; i < rows.length; i++) {
			if (mouse.intersects(rows[i])) {
				return i;
			}
		}
		return -1;
	}

	public void hover(Rectangle mouse) {
		mHover = mouse;
	}

	public void draw(Graphics2D g, int width, int height) {
		List<ReplayManager.Replication> replications = mReplayManager.getReplications();
		if (replications == null) {
			return;
		}
		Font originalFont = g.getFont();
		g.setFont(mFont);
		FontMetrics fm = g.getFontMetrics();

		String[] texts = new String[replications.size()];
		int textWidth = 0;
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "Replication " + (i + 1) + " (" + replications.get(i).name + ")";
			textWidth = Math.max(textWidth, fm.stringWidth(texts[i]));
		}

		Rectangle[] rows = new Rectangle[texts.length];
		int x = width - textWidth - 30;
		for (int i = 0; i < texts.length; i++) {
			rows[i] = new Rectangle(x, 50 + i * 22, textWidth + 20, 20);
			boolean hover = mHover != null && mHover.intersects(rows[i]);
			g.setColor(i == mReplayManager.getCurrent() ? mBlue : mBackground);
			g.fillRoundRect(rows[i].x, rows[i].y, rows[i].width, rows[i].height, 5, 5);
			g.setColor(hover ? Color.WHITE : Color.BLACK);
			g.drawString(texts[i], x + 10, rows[i].y + (rows[i].height - fm.getHeight()) / 2 + fm.getAscent());
		}
		mRows = rows;
		g.setFont(originalFont);
	}
}
