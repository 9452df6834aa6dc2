/*
 * Right-click context menu drawn at the position of the click that opened it. A middle or right
 * click while the menu is hidden gathers the per-click rows and shows the menu if any per-click or
 * permanent row exists. While it is visible, the next click of any button runs the row under it
 * and then hides the menu; per-click rows are emptied on the following render, not at once. click,
 * render and hover lay out rows in the same order, per-click rows first and permanent rows after
 * them, each starting where the previous one ended.
 */
package DorraTro.gui.rightclick;

import TormeTra.AnimItem;
import TormeTra.Animator;

import DorraTro.GISAnimator;
import DorraTro.tools.Coordinates;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class RightClickMenu {
    
    private boolean visible = false;
    private Animator animator;
    private Rectangle position;
    
    private ArrayList<RCMenuItem> items = new ArrayList<>();
    /**
     * Rebuilt on each opening; the permanent rows in items are always placed below these.
     */
    private ArrayList<RCMenuItem> tempItems = new ArrayList<>();
    
    private ArrayList<RightClick> regObjects = new ArrayList<>();
    
    /**
     * Set when a click closes the menu; the next render empties tempItems, so the old per-click
     * rows stay in the list until then.
     */
    private boolean clearItems = false;
    
    public RightClickMenu(Animator animator) {
        this.animator = animator;
    }
    
    public void register(RightClick r){
        regObjects.add(r);
    }
    
    public void registerItem(RCMenuItem item){
        items.add(item);
    }
    
    public boolean isVisible(){
        return visible;
    }
    
    
    
    public void click(MouseEvent e, Rectangle r){
        if(r == null){return;}
        
        // A right click while the menu is visible fails this test, falls to the else branch and
        // acts as a selection click.
        if((e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) && !visible){
            position = r;
            
            // An AnimItem under the cursor adds a follow entry; registered objects add their items.
            Object object = animator.getObjectByPosition(r);
            if(object != null && object instanceof AnimItem){
                tempItems.add(new RCAnimation((AnimItem)object));
                
            }
            for(RightClick o : regObjects){
                tempItems.addAll(o.rigthClick(r));
            }
            
            // With nothing to show the menu stays hidden, although position already holds this
            // click.
            if(tempItems.isEmpty() && items.isEmpty()){
                visible = false;
                return;
            }
            visible = true;
            
            
        }else{
            if(!visible){return;}
            
            int x = (int) position.getX();
            int y = (int) position.getY();
            
            Coordinates newPoint = null;
            if(animator instanceof GISAnimator){
                // Coordinates come from the menu's origin, not from this second click. They stay
                // null when the animator is not a GISAnimator.
                newPoint = ((GISAnimator)animator).getMapManager().getCoords((int)position.getX(), (int)position.getY());
            }
            
            // Each row is hit-tested at its own top. Example: with the menu at y 100 and 20-pixel
            // rows, a click at y 125 hits the second row; a click outside every row runs nothing
            // but still closes the menu.
            for(RCMenuItem item : tempItems){
                if(item.intersects(r,x,y)){
                    item.click(position,newPoint,x,y);
                }
                y+= item.getHeight();
            }
            
            for(RCMenuItem item : items){
                if(item.intersects(r,x,y)){
                    item.click(position,newPoint,x,y);
                }
                y+= item.getHeight();
            }
            clearItems = true;
            visible = false;
        }
    }
    
    public void render(Graphics2D g){
        if(clearItems){
            tempItems.clear();
            clearItems = false;
        }
        // && binds tighter than ||, so this returns when the menu is hidden or when both lists are
        // empty.
        if(!visible || tempItems.isEmpty() && items.isEmpty()){return;}
        int x = (int) position.getX();
        int y = (int) position.getY();
        for(int i = 0; i < tempItems.size(); i++){
            tempItems.get(i).draw(g, x, y);
            y+= tempItems.get(i).getHeight();
        }
        
        for(RCMenuItem item : items){
            item.draw(g, x, y);
            y+= item.getHeight();
        }
    }
    
    /**
     * Updates each row's hover flag using the same stacking as render, so the highlight matches
     * the row that click would pick.
     */
    public void hover(Rectangle r){
        if(!visible){return;}
        int x = (int) position.getX();
        int y = (int) position.getY();
        
        for(RCMenuItem item : tempItems){
            item.hover(r, x, y);
            y+= item.getHeight();
        }
        
        for(RCMenuItem item : items){
            item.hover(r, x, y);
            y+= item.getHeight();
        }
    }
}
