package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Replay timeline drawn 100 px in from the left and right edges, 100 px above the bottom. mElapsed
 * is the knob position as a fraction of the track.
 */
public class Slider  extends JComponent{
	
	/* Replay manager */
	private ReplayManager mReplayManager;	
	
	/* Priznak ze uzivatel tahne za slider */
	private boolean mDrag = false;
	
	/* Rectangle pro vypocitani pozice mysi */
	private Rectangle mRectangle;
	
	/* Rectangle pro vypocitani pozice mysi pro drag */
	private Rectangle mDragRectangle;
	
	/* Sirka okna */
	int mWidth = 1;
	
	/* Vyska okna */
	int mHeight = 1;
	
	/* Barva pozadi */
	private Color mBackground = new Color(204,204,204);
	
	/* Barva modre */
	private Color mBlue = new Color(53,187,255);
	
	/* font textu */
	private Font mFont = new Font("SansSerif", Font.PLAIN, 10);
	
	
	/* Cas simulace normalovany na <0;1> */
	private double mElapsed = 0;
	
	public Slider(ReplayManager replayManager)
	{
		mReplayManager = replayManager;
	}
	
	/**
	 * Inicializace slideru
	 */
	public void init()
	{
		double sliderWidth = mWidth - 200;
		// Same zero-width guard as in update, so the knob is placed identically by both.
		sliderWidth = sliderWidth == 0 ? 1 : sliderWidth;
		// The knob is 10 x 20 px, centred on the position; e.g. width 1200 gives a 1000 px track,
		// and mElapsed 0.25 gives x = 345.
		mDragRectangle = new Rectangle((int)(100 + sliderWidth * mElapsed - 5), mHeight - 110, 10, 20);
		mRectangle = new Rectangle(100,mHeight - 100,mWidth - 200,10);	
	}
	
	/**
	 * Vykresleni slideru
	 * @param g - Graficky kontext
	 * @param time - cas simulace
	 * @param width - sirka okna
	 * @param height - vyska okna
	 */
	public void draw(Graphics2D g,double time,int width,int height)
	{		
		// The track hit area is rebuilt only when the window size changes; the knob is
		// repositioned in update.
		if(mWidth != width || mHeight != height)
		{
			mRectangle = new Rectangle(100,height - 100,width - 200,10);	
		}
		
		mWidth = width;
		mHeight = height;
		if(mDragRectangle == null)
		{
			init();
		}
		
		g.setColor(mBackground);		
		double startX = 100;
		double endX = width - 100;
		double y = height - 100;
		double sliderWidth = mWidth - 200;
		
		g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
		
		
		g.drawLine((int)(startX), (int)(y), (int)(endX), (int)(y));		 
		
		g.setColor(mBlue);	
		g.drawLine((int)(startX), (int)(y), (int)(startX + sliderWidth * mElapsed), (int)(y));		
		
		if(!mDrag)
		{
			g.setColor(mBackground);
			g.fillRoundRect(mDragRectangle.x - 1, mDragRectangle.y - 1, mDragRectangle.width + 2, mDragRectangle.height + 2, 3, 3);
			g.setColor(Color.white);
			g.fillRoundRect(mDragRectangle.x , mDragRectangle.y, mDragRectangle.width, mDragRectangle.height, 3, 3);

		}
		else
		{
			// The label shows time elapsed since the replay start, not absolute simulation time.
			double calcTime =  (mReplayManager.getEndTime() - mReplayManager.getStartTime()) * mElapsed;
			String text = String.format("%.2f", calcTime);
			Font originalFont = g.getFont();
			g.setRenderingHint(
			        RenderingHints.KEY_TEXT_ANTIALIASING,
			        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			g.setFont(mFont);
			FontMetrics fm = g.getFontMetrics(mFont);

			int stringWidth = fm.stringWidth(text);
		
			int guideW = mDragRectangle.width;
			// Above 100 the label box widens to the text width plus 5 px.
			if(calcTime > 100)
				guideW = stringWidth + 5;
			g.setColor(mBackground);
			g.fillRoundRect(mDragRectangle.x - 21, mDragRectangle.y - 1, guideW + 42, mDragRectangle.height + 2, 3, 3);
			
			g.setColor(Color.white);
			g.fillRoundRect(mDragRectangle.x - 20, mDragRectangle.y , guideW + 40, mDragRectangle.height, 3, 3);
			
			// Write time
			g.setColor(Color.BLACK);
			
			int x = mDragRectangle.x + (guideW - stringWidth) / 2;
			int textY = mDragRectangle.y + ((mDragRectangle.height - fm.getHeight()) / 2) + fm.getAscent();
	
			g.drawString(text, x, textY);
			
			g.setFont(originalFont);
			
		}
	
	}
	
	/**
	 * Update slideru
	 * @param pMouse stav mysi	 
	 * @param pMouseR rectangle mysi
	 * @param simTime cas
	 * @return priznak ze se nachazim v oblasti, tzn. v Replay modu
	 */
	public boolean update(boolean pMouse,Rectangle pMouseR,double simTime)
	{
		
		if(mRectangle == null)
		{
			return false;
		}
		// With no mouse over the panel nothing is pressed, and the knob follows the time.
		if(pMouseR == null)
		{
			pMouse = false;
		}
		
		// Releasing the button ends a drag before a new press is tested.
		if(!pMouse && mDrag)
		{
			mDrag = false;
		}
		
		if(mDragRectangle == null)
		{
			init();
		}
		
		if(!mDrag && pMouse)
		{
			// A drag starts only on a press over the track or knob. After that it continues even
			// when the mouse leaves them.
			if(pMouseR.intersects(mRectangle) || pMouseR.intersects(mDragRectangle))
			{
				mDrag = true;
			}
		}
		
		
		
		
		double startTime = mReplayManager.getStartTime();
		double endTime = mReplayManager.getEndTime();
		if(mDrag)		
		{			
			int mouseX = (int)pMouseR.getX();
			// Clamping to the track ends keeps mElapsed within 0 to 1 while dragging.
			if(mouseX < 100)
				mouseX = 100;
			
			if(mouseX > mWidth - 100)
				mouseX = mWidth - 100;			
			
			double sliderWidth = mWidth - 200; // - 200 for 100 px padding left and right	
			double x = mouseX - 100;
			sliderWidth = sliderWidth == 0 ? 1 : sliderWidth;
			mElapsed = x / sliderWidth;
			
			// Maps the knob back to replay time; e.g. start 10, end 50, mElapsed 0.25 gives 20.
			double time = mElapsed * (endTime - startTime) + startTime;
			mReplayManager.setTime(time);

			mDragRectangle = new Rectangle((int)(100 + sliderWidth * mElapsed - 5), mHeight - 110, 10, 20);
			return true;
		}
		else
		{
			// A zero-length replay uses 0.001 to avoid dividing by zero. mElapsed is not clamped
			// here, so a simTime outside the range places the knob off the track.
			double fullTime = endTime - startTime == 0 ? 0.001 : endTime - startTime;
			mElapsed = (simTime - startTime) / (fullTime);			
			
			double sliderWidth = mWidth - 200 ; // - 200 for 100 px padding left and right
			sliderWidth = sliderWidth == 0 ? 1 : sliderWidth;
			mDragRectangle = new Rectangle((int)(100 + sliderWidth * mElapsed - 5), mHeight - 110, 10, 20);

		}
		
		return false;
	}
	
	public void hover(Rectangle pMouse)
	{
		
	}
	
	public void mouseClick(Rectangle pMouse)
	{
		
	}

}
