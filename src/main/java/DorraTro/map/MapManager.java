package DorraTro.map;

import TormeTra.Settings;

import DorraTro.GISAnimator;
import DorraTro.gui.ZoomMenu;
import DorraTro.tools.Coordinates;
import DorraTro.tools.FileTools;
import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MapManager {

	/** Calculation tools */
	private Tools tools = new Tools();

	/** Array of loaded mapTiles */
	private ArrayList<MapTile>	tiles	= null;

	/** current zoom level */
	private int					posZ	= 7;

	/**
	 * 123456 marks that no drag point has been seen yet, so the first drag event of a gesture
	 * moves the map by 0 instead of jumping.
	 */
	private int					oldX	= 123456;
	private int					oldY	= 123456;
	private int					lastChangeX	= 0;
	private int					lastChangeY	= 0;
	private int					index	= 0;
	/** Flag set if mouse is dragged */
	private boolean				drag	= false;
	/** Flag set if drag must update map */
	private boolean				mapChange	= false;
	/** Flag enabling drags of the map */
	private boolean				enabledDrag	= true;
	/** Set if animation of the map was done */
	private boolean				wasDrag = false;

	private ImageFactory imageFactory = null;

	/**
	 * Flag set by drag function ( from tile manager ),
	 * is set when we change the tiles or update are getting loaded
	 */
	private boolean				tileChangeFlag	= false;

	/** Menu of map layers */
	private MapMenu				mapMenu	= null;

	private long oldTime = 0;
	private int animTime = 1;
	
	private boolean update = false;
	private double scale = 1.0;
	private boolean init = false;

	private MapOverlay mOverlay;

	private Buffer					buffer	= null;

	private ImageCache imageCache;

	/**
	 * Static, so the static position helpers below can use it without an instance. Every method
	 * that replaces or reorders the tile list refreshes it.
	 */
	private static MapTile FIRST_TILE = null; 
	
	private static Coordinates leftCoords;
	private static Coordinates rightCoords;
	
	private MapTile testTile;

	public void setBuffer( Buffer buffer ) {
		this.buffer = buffer;
	}
	
	/**
	 * Order matters: the layer menu and the image factory must exist before initTiles, which reads
	 * the active layers and starts the loader threads on the new list.
	 */
	public MapManager( GISAnimator animator ) {
		mAnimator = animator;
		mOverlay = new MapOverlay(animator);
		imageCache = new ImageCache();
		imageFactory = new ImageFactory();
		updateCache();
		setMapMenu(new MapMenu(animator));
		initTiles();
		menu = new ZoomMenu(this);
	}

	/**
	 * 	Create array of tiles, we are using for creating map,
	 tiles have 256x256px resolution
	 */
	public void initTiles() {
		// Builds a 10x6 grid of 256px tiles (2560x1536) centred on the animator. For a width of
		// 1024 the first column starts at -(2560-1024)/2 = -768. The start tile 66,41 and level 7
		// are fixed here and do not follow posZ.
		setTiles(new ArrayList<MapTile>());

		tools.setZoom(getPosZ());
		for ( int i = 0; i < 10; i++ ) {
			for ( int j = 0; j < 6; j++ ) {
				getTiles().add(
				new MapTile( i * 256 - (2560 - mAnimator.getWidth()) / 2, j * 256 - (1536 - mAnimator.getHeight()) / 2, i + 66,
						j + 41,
						7, getMapMenu().getActiveLayers(), imageCache));
			}
		}

		imageFactory.initThreads(tiles);
		FIRST_TILE = tiles.get(0);
	}

	/**
	 * Updates tile array in order to get them from
	 cache or servers
	 */
	public void update( boolean mouseDown, Rectangle mouse ) {

		// The settings flag is cleared only after the switch, so a pending layer change is applied
		// exactly once.
		if ( Settings.getInstance().isUpdateMap() ) {
			mapSwitch();
			Settings.getInstance().setUpdateMap(false);
		}
		if ( mOverlay.isUpdate() ) {
			mOverlay.setUpdate(false);
		}
		// Restarts the loader threads when the configured thread count no longer matches the
		// running ones. It is skipped while none are running.
		if ( !imageFactory.getThreads().isEmpty() && Settings.getInstance().getThreads() != imageFactory.getThreads().size() ) {
			imageFactory.initThreads(tiles);
		}
		if ( mouseDown ) {
			drag((int)mouse.getX(),(int)mouse.getY());
			wasDrag = false;
		} else {
			if ( isWasDrag() ) {
				moveAnim();
			} else {
				// The first frame after release: wrap scrolled tiles, then start the coast
				// animation with full scale and an 8 ms step (200 * 40000 ns).
				if ( drag ) {
					checkDrag();
					wasDrag = true;
					scale = 1;
					oldTime =System.nanoTime();
					animTime = 200;
				}
				if ( isMapChange() ) {
					checkIfLoaded();
				}
				// preparing for new drag
				oldX = 123456;
				drag = false;
				index = 0;
				if ( mapMenu.isChange() ) {
					mapSwitch();
				}
			}
		}

	}

	public void drawInfo( Graphics2D g ) {
	}

	/**
	 * Each step lengthens the interval by 3 * 40000 ns and lowers the scale by 0.03. The 21st step
	 * reaches 263 and ends the animation at a scale of 0.37, so at most 20 moves run, from 0.97
	 * down to 0.40 of the last drag delta.
	 */
	private void moveAnim() {
		if ( System.nanoTime() - oldTime > animTime * 40000 ) {
			oldTime = System.nanoTime();
			animTime += 3;
			scale -= 0.03;

			if ( animTime > 260 ) {
				wasDrag = false;
				checkDrag();
				scale = 1;
				return;
			}
			mapMove((int)(lastChangeX*scale),(int)(lastChangeY*scale));
		}
	}

	/**
	 * The delta is old minus new mouse position, so it is subtracted. A mouse move of +10 px to
	 * the right gives x = -10 and tiles shift right by 10. The buffer is shifted by the same
	 * amount so its content stays aligned.
	 */
	private void mapMove( int x, int y ) {
		for ( int i = 0; i < getTiles().size(); i++ ) {
			getTiles().get(i).setPosY( getTiles().get(i).getPosY() - y );
			getTiles().get(i).setPosX( getTiles().get(i).getPosX() - x);
		}
		if ( buffer != null ) {
			buffer.move(x,y);
		}
	}

	/**
	 * Moves the map so the screen point x, y comes to the middle of the animator
	 */
	public void center( int x, int y ) {
		mapMove(x - mAnimator.getWidth() / 2, y - mAnimator.getHeight() / 2);
		checkDrag();
	}

	/**
	 * Tiles draw into the buffer's graphics, not into g, so setBuffer must have been called first.
	 * The result is always false.
	 */
	public boolean render( Graphics2D g ) {
		if ( getTiles() == null ) {
			return false;
		}
		g.setColor( Color.red );
		for ( int i = 0; i < getTiles().size(); i++ ) {
			getTiles().get(i).render(buffer.getGraphics());
		}
		return false;

	}

	/**
	 * Reports whether any tile got a new image since the last call, and clears those flags so each
	 * change is reported once.
	 */
	public boolean tileChange() {
		boolean ret = false;
		if ( tiles == null ) { return ret; }
		for ( int i = 0; i < getTiles().size(); i++ ) {
			if ( getTiles().get(i).isImgChange() ) {
				ret = true;
				getTiles().get(i).setImgChange(false);
			}
		}
		FIRST_TILE = tiles.get(0);
		return ret;
	}

	private void mapSwitch() {
		// The menu flag is cleared first so update does not switch again on the next frame.
		mapMenu.setChange(false);
		for ( int i = 0; i < getTiles().size(); i++ ) {
			getTiles().get(i).switchMap( mapMenu.getActiveLayers() );
		}
		tilesChange();
	}

	/**
	 * Called when the array of tiles have to be loaded ( randomly or after deplacement of map)
	 */
	private void tilesChange() {
		// Hands the whole list to the image factory and marks the map as changing until
		// checkIfLoaded sees every tile loaded.
		setTileChangeFlag(true);
		imageFactory.setImages(getTiles(),getPosZ());
		setMapChange(true);
		index = 0;
	}

	/**
	 * Moves the map by the mouse shift since the last drag event,
	 * if dragging is enabled
	 */
	private void drag( int x , int y ) {
		// With dragging disabled the drag flag stays false, so release does no wrapping or
		// animation.
		if ( !enabledDrag ) return;
		drag = true;
		int posunX = 0, posunY=0;
		if ( oldX != 123456 ) {
			posunX = oldX - x;
			posunY = oldY - y;
		}
		oldX = x;
		oldY = y;
		mapMove(posunX, posunY);
		lastChangeX = posunX;
		lastChangeY = posunY;
	}

	/**
	 * Set position of tiles (Top top/down left/right) to display new area
	 */
	private void checkDrag() {
		if ( checkTiles() ) {
			tilesChange();
		}
	}

	/**
	 * Tiles that scrolled past the margins are handed to the matching replace call. Any such tile
	 * makes the caller reload images.
	 */
	private boolean checkTiles() {
		boolean tileChange = false;

		// for all tiles
		for ( int i = 0; i < getTiles().size(); i++ ) {
			MapTile t = getTiles().get(i);
			// left
			if ( t.getPosX() < -360 ) {
				getTiles().get(i).replaceLeft(256);
				tileChange = true;
			}
			// right
			if ( t.getPosX() > mAnimator.getWidth()+300 ) {
				getTiles().get(i).replaceRight(256);
				tileChange = true;
			}
			// top
			if ( t.getPosY() < -360 ) {
				getTiles().get(i).replaceUp(256);
				tileChange = true;
			}
			// down
			if ( t.getPosY() > mAnimator.getHeight() + 200 ) {
				getTiles().get(i).replaceDown(256);
				tileChange = true;
			}
		}
		return tileChange;
	}

	/**
	 * Check if tiles has been loaded, for intence
	 *  -- Switch them or only one layer
	 *  -- Change position of displayed map
	 *  -- Zoom in zoom out, renew all tiles on the displayed screen
	 */
	private void checkIfLoaded() {
		if ( tiles == null ) { return; }
		boolean loaded = true;
		for ( int i = 0; i < getTiles().size(); i++ ) {
			if ( !getTiles().get(i).isLoadedImage() ) {
				loaded = false;

			}
		}
		// mapChange stays set while even one tile is still missing its image.
		if ( loaded ) {
			setMapChange(false);
			init = false;
		}

	}

	/**
	 * Zoom in zoom out according to rectangle and by steps defined in zoomChange,
	 * reusing the existing tiles in place
	 */
	public void testZoom( Rectangle mouse , int zoomChange ) {
		// if mouse position is not on the map
		if ( mouse == null ) { return; }
		// get tile we are clicking, if we are on the tile
		MapTile t = getTile(mouse);
		if ( t == null ) { return; }

		// calculating position
		double lat = tools.pixelsToLat((int) mouse.getY(), t,false);
		double lon = tools.pixelsToLon((int) mouse.getX(), t);

		int width = 256;
		// set zoom
		setPosZ( getPosZ() + zoomChange );

		tools.setZoom(getPosZ());

		// changing mouse position to map coordinates
		int mapX = tools.gpsToMapX(lon);
		int mapY = tools.gpsToMapY(lat);

		// changing mouse position to real pixels
		int offsetX = tools.getPixelsX(lon, mapX, 256);
		int offsetY = tools.getPixelsY(lat, mapY, 256);

		// lets NOT go deeper or higher
		if ( getPosZ() > 18 ) {
			setPosZ(18);
			tools.setZoom(getPosZ());
			return;
		}
		if ( getPosZ() < 5 ) {
			setPosZ(5);
			tools.setZoom(getPosZ());
			return;
		}
		// The target tile becomes column 4, row 3 of the grid. With the +256 below, its clicked
		// pixel lands at the screen centre: for width 1024, 4*256 + 256 - 768 - offsetX + offsetX
		// = 512.
		int mX = mapX - 4;
		int mY = mapY - 3;
		// so called index to iterate array of MapTiles ( just little optimalisation )
		int index = 0;
		
		// setting all the new tiles to the array
		for ( int i = 0; i < 10; i++ ) {
			for ( int j = 0; j < 6; j++ ) {
				// counting new coordinates according to clicked possition
				int mpX = mX + i;
				int mpY = mY + j;
				
				// new positions
				if( zoomChange > 0 ) {
					tiles.get(index).reset(i * width - offsetX - (2560 - mAnimator.getWidth()) / 2+256,
					j * width - offsetY - (1536 - mAnimator.getHeight()) / 2,
					mpX,
					mpY,
					posZ,
					null);
				} else {
					tiles.get(index).reset(i * width - offsetX - (2560 - mAnimator.getWidth()) / 2+256,
					j * width - offsetY - (1536 - mAnimator.getHeight()) / 2,
					mpX,
					mpY,
					posZ,
					null);
				}
				index++;
		}
		}

		// getting new map tiles and replacing them
		tilesChange();
	}
	
	public void zoomTo( Coordinates c, int zoom) {
		zoom(c,zoom-getPosZ());
	}
	
	/**
	 * Same layout as the mouse zoom, but centred on c and built from new MapTile objects instead
	 * of resetting the existing ones.
	 */
	public void zoom( Coordinates c, int zoomChange ) {
			// calculating position
		double lat = c.getLat();
		double lon = c.getLon();

		int width = 256;
		// set zoom
		setPosZ( getPosZ() + zoomChange );

		tools.setZoom(getPosZ());

		// changing mouse position to map coordinates
		int mapX = tools.gpsToMapX(lon);
		int mapY = tools.gpsToMapY(lat);

		// changing mouse position to real pixels
		int offsetX = tools.getPixelsX(lon, mapX, 256);
		int offsetY = tools.getPixelsY(lat, mapY, 256);

		// lets NOT go deeper or higher
		if ( getPosZ() > 19 ) {
			setPosZ(19);
			tools.setZoom(getPosZ());
			return;
		}
		if ( getPosZ() < 5 ) {
			setPosZ(5);
			tools.setZoom(getPosZ());
			return;
		}
		ArrayList<MapTile> tileTemp = new ArrayList<MapTile>();
		int mX = mapX - 4;
		int mY = mapY - 3;
				// hashmap storing last loaded images so we cane use it for pixelization
				HashMap<String,BufferedImage> tmpImages = new HashMap<String,BufferedImage>();

				// for optimalization load the correct images in to the HashMap
				// HashMap works better when there are not many items ->performance
				for ( int i = 0; i < getTiles().size(); i++ ) {
					// Keys are "mapX mapY" strings of the tiles before the zoom. Tiles without an
					// image put null, which the lookup below treats as missing.
					tmpImages.put(getTiles().get(i).getMapX() + " " + getTiles().get(i).getMapY(), getTiles().get(i).getBfimg());
				}
				// setting all the new tiles to the array
				for ( int i = 0; i < 10; i++ ) {
					for ( int j = 0; j < 6; j++ ) {
						// counting new coordinates according to clicked possition
						int mpX = mX + i;
		int mpY = mY + j;
						MapTile tmpT = new MapTile( i * width - offsetX - (2560 - mAnimator.getWidth()) / 2+256,
						j * width - offsetY - (1536 - mAnimator.getHeight()) / 2,
						mpX,
						mpY,
						getPosZ(),
						getMapMenu().getActiveLayers(), imageCache);

		// pixelization, add immages from last tiles
		if( zoomChange > 0 ) {
			// One level up, the parent tile is (mpX/2, mpY/2). Even x takes the left half and even
			// y the top half. The 128px quarter is scaled to 256 as a preview until the real image
			// loads.
			if ( !tmpT.isIgnoreForce() ) {
				BufferedImage tmpImg = tmpImages.get(mpX/2 + " " + mpY/2);
				if ( tmpImg != null ) {
				if( mpX % 2 == 0 && mpY % 2 == 0 ) {
				tmpT.setBfimg(resize(tmpImg.getSubimage(1, 1, 128, 128),256,256));
			} else if ( mpX % 2 == 0  && mpY % 2 != 0) {
				tmpT.setBfimg(resize(tmpImg.getSubimage(1, 127, 128, 128),256,256));
			} else if ( mpX % 2 != 0 && mpY % 2 != 0 ) {
				tmpT.setBfimg(resize(tmpImg.getSubimage(127, 127, 128, 128),256,256));
			} else {
				tmpT.setBfimg(resize(tmpImg.getSubimage(127, 1, 128, 128),256,256));
			}
			tmpImg = null;
		}
			}
		}

						tileTemp.add(tmpT);
						tmpT = null;
					}
				}

				// The list is replaced as a whole. FIRST_TILE and the image factory are then
				// pointed at the new list so they no longer read the old tiles.
				setTiles(null);
				setTiles(tileTemp);
				FIRST_TILE = tiles.get(0);
				imageFactory.setTiles(tiles);
	}
	
	/**
	 * Zoom in zoom out according to rectangle and by steps defined in zoomChange
	 * With this fuction are using last downloaded tiles wisely for getting better
	 * quality and faster response
	 */
	public void zoom( Rectangle mouse , int zoomChange ) {
		// if mouse position is not on the map
		if ( mouse == null ) { return; }
		// get tile we are clicking, if we are on the tile
		MapTile t = getTile(mouse);
		if ( t == null ) { return; }
		System.out.println(t.getMapX() + " " + t.getMapY());
		
		System.out.println((int)mouse.getY() + " " + (int)mouse.getX());

		// calculating position
		double lat = tools.pixelsToLat((int) mouse.getY(), t, true);
		double lon = tools.pixelsToLon((int) mouse.getX(), t);
		
		System.out.println(lat + " " + lon);

		int width = 256;
		// set zoom
		setPosZ( getPosZ() + zoomChange );

		tools.setZoom(getPosZ());

		// changing mouse position to map coordinates
		int mapX = tools.gpsToMapX(lon);
		int mapY = tools.gpsToMapY(lat);
		
		System.out.println( mapX + " mx " + mapY );

		// changing mouse position to real pixels
		int offsetX = tools.getPixelsX(lon, mapX, 256);
		int offsetY = tools.getPixelsY(lat, mapY, 256);
		
		System.out.println( offsetX + " of " + offsetY ); 

		// lets NOT go deeper or higher
		if ( getPosZ() > 19 ) {
			setPosZ(19);
			tools.setZoom(getPosZ());
			return;
		}
		if ( getPosZ() < 5 ) {
			setPosZ(5);
			tools.setZoom(getPosZ());
			return;
		}
		ArrayList<MapTile> tileTemp = new ArrayList<MapTile>();
		int mX = mapX - 4;
		int mY = mapY - 3;

				// hashmap storing last loaded images so we cane use it for pixelization
				HashMap<String,BufferedImage> tmpImages = new HashMap<String,BufferedImage>();

				// for optimalization load the correct images in to the HashMap
				// HashMap works better when there are not many items ->performance
				for ( int i = 0; i < getTiles().size(); i++ ) {
					tmpImages.put(getTiles().get(i).getMapX() + " " + getTiles().get(i).getMapY(), getTiles().get(i).getBfimg());
				}
				// setting all the new tiles to the array
				for ( int i = 0; i < 10; i++ ) {
					for ( int j = 0; j < 6; j++ ) {
		// counting new coordinates according to clicked possition
		int mpX = mX + i;
						int mpY = mY + j;
						MapTile tmpT = new MapTile( i * width - offsetX - (2560 - mAnimator.getWidth()) / 2+256, j * width - offsetY - (1536 - mAnimator.getHeight()) / 2, mpX, mpY, getPosZ(),
						getMapMenu().getActiveLayers(), imageCache);

		// if we are trying to zoom in
		if( zoomChange > 0 ) {

			if ( !tmpT.isIgnoreForce() ) {

		// if we escale higher or lower
		BufferedImage tmpImg = tmpImages.get(mpX/2 + " " + mpY/2);
				if ( tmpImg != null ) {
				if( mpX % 2 == 0 && mpY % 2 == 0 ) {
				tmpT.setBfimg(resize(tmpImg.getSubimage(1, 1, 128, 128),256,256));
			} else if ( mpX % 2 == 0  && mpY % 2 != 0) {
				tmpT.setBfimg(resize(tmpImg.getSubimage(1, 127, 128, 128),256,256));
			} else if ( mpX % 2 != 0 && mpY % 2 != 0 ) {
				tmpT.setBfimg(resize(tmpImg.getSubimage(127, 127, 128, 128),256,256));
			} else {
				tmpT.setBfimg(resize(tmpImg.getSubimage(127, 1, 128, 128),256,256));
			}
			tmpImg = null;
		}
			}

		// else zoom lower, we do not zoom lower
		} else {
			// Zooming out gets no preview images; new tiles start empty.
			if ( !Settings.getInstance().isCaching() ) {
			}
		}
		tileTemp.add(tmpT);
		tmpT = null;
		}
		}
				setTiles(null);
				setTiles(tileTemp);
				FIRST_TILE = tiles.get(0);
				imageFactory.setTiles(tiles);
	}

	/**
	 * Always returns a new ARGB image of exactly newW x newH, whatever the source type.
	 */
	public static BufferedImage resize(BufferedImage img, int newW, int newH){
		  Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
		  BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
		  Graphics2D g2d = dimg.createGraphics();
		  g2d.drawImage(tmp, 0, 0, null);
		  g2d.dispose();
		  return dimg;
		}
	/**
	 * @return MapTile that we are clicking on
	 */
	public MapTile getTile( Rectangle mouse ) {
		if ( tiles == null ) { return null; }
		for ( int i = 0; i < getTiles().size(); i++ ) {
			Rectangle tempR = new Rectangle((int) getTiles().get(i).getPosX(), (int) getTiles().get(i).getPosY(), 256, 256);
			if ( mouse.intersects(tempR) ) {
				return getTiles().get(i);
			}
		}
		return null;
	}

	/**
	* @return first MapTile in the array of tiles
	*/
	public MapTile getZeroTile() {
		if ( getTiles() == null ) {
			return null;
		}
		return getTiles().get(0);
	}

	/**
	 * @return MapTile which has the lowest x and y, i.e. top left tile
	 */
	public MapTile getFirstTile() {
		int x = Integer.MAX_VALUE;
		int y = Integer.MAX_VALUE;
		if ( getTiles() == null ) {
			return null;
		}
		for ( int i = 0; i < getTiles().size(); i++ ) {
			if ( getTiles().get(i).getMapX() <= x && getTiles().get(i).getMapY() <= y ) {
				x = getTiles().get(i).getMapX();
				y = getTiles().get(i).getMapY();
			}
		}
		return getTile(x, y);

	}

	/**
	 * @return MapTile tile with coordinates X and Y
	 */
	private MapTile getTile( int X, int Y ) {
		if ( getTiles() == null ) { return null; }
		for ( int i = 0; i < getTiles().size(); i++ ) {
			if ( getTiles().get(i).getMapX() == X && getTiles().get(i).getMapY() == Y ) {
				return getTiles().get(i);
			}
		}

		return null;
	}

	/**
	 * @return menu of map layers
	 */
	public MapMenu getMapMenu() {
		return mapMenu;
	}

	/**
	 * @param mapMenu - new menu of map layers
	 */
	public void setMapMenu( MapMenu mapMenu ) {
		this.mapMenu = mapMenu;
	}

	/**
	 *
	 * @param c - coordinates of the point which real postion we want to find
	 * @return c with its position projected to the current displayed map,
	 * 			x set to Integer.MIN_VALUE if outside of the bounds, null if c is null
	 */
	public Coordinates CoordinatesToPos( Coordinates c ) {

		if ( c == null ) { return null; }
		// get map position of first tile
		int mapX = tools.gpsToMapX(c.getLon());
		int mapY = tools.gpsToMapY(c.getLat());
		MapTile t = getTile(mapX, mapY);
		// if not showed


		if ( t == null ) {
			c.setX(Integer.MIN_VALUE);
			return c;
		}
		// getting position and offset of the gps coords
		int pxX = tools.getPixelsX(c.getLon(), mapX, 256);
		int pxY = tools.getPixelsY(c.getLat(), mapY, 256);
		// selected possition is real possition + offset

		c.setX( (int) t.getPosX() + pxX);
		c.setY( (int) t.getPosY() + pxY);
		return c;

	}

	/**
	 * @return current zoom lvl of the map
	 */
	public int getPosZ() {
		return posZ;
	}

	/**
	 * @param set new posZ -> zoom lvl
	 */
	public void setPosZ( int posZ ) {
		this.posZ = posZ;
	}

	/**
	 * @return coordinates of the top left corner
	 */
	public Coordinates getLeftCoords() {
		MapTile tile = null;
		// Probes the point (5, 50) and stores the result in the static leftCoords.
		if ( (tile=getTile(new Rectangle(5, 50, 1, 1))) != null ) {
			return leftCoords = new Coordinates(tools.pixelsToLat(50, tile, false), tools.pixelsToLon(5, tile));
		} else { return null; }
	}

	/**
	 * @return coordinates of the bottom rght rectangle
	 */
	public Coordinates getRightCoords() {
		if ( getTile(new Rectangle(mAnimator.getWidth() - 5, mAnimator.getHeight() - 5, 1, 1)) != null ) {
			
			MapTile t = getTile(new Rectangle(mAnimator.getWidth() - 5, mAnimator.getHeight() - 5, 1, 1));
			
		    return rightCoords = new Coordinates(tools.pixelsToLat(mAnimator.getHeight() - 5, t,false), tools.pixelsToLon(mAnimator.getWidth() - 5, t));
		} else { return null; }
	}

	/**
	 * @return coordinates of the given screen point
	 */
	public Coordinates getCoords( int x, int y ) {
		if ( getTile(new Rectangle(x, y, 1, 1)) != null ) {
			MapTile t = getTile(new Rectangle(x, y, 1, 1));
			return new Coordinates(tools.pixelsToLat(y, t,false), tools.pixelsToLon(x, t));

		} else { return null; }
	}

	public Coordinates getMouseCoords( Rectangle rec ) {
		if ( rec == null ) return null;
		int x, y;
		x = (int)rec.getX(); y=(int)rec.getY();
		MapTile t = getTile(rec);
		if(t==null) return null;
		return new Coordinates(tools.pixelsToLat(y, t,false), tools.pixelsToLon(x, t));
	}

	/**
	 * @return enabledDrag
	 */
	public boolean isEnabledDrag() {
		return enabledDrag;
	}

	/**
	 * @param set enabledDrag
	 */
	public void setEnabledDrag( boolean enabledDrag ) {
		this.enabledDrag = enabledDrag;
	}

	/**
	 * @return mapChange flag
	 * This is set in true when tiles are loading
	 */
	public boolean isMapChange() {
		return mapChange;
	}

	/**
	 * @param sets mapChange flag
	 */
	public void setMapChange( boolean mapChange ) {
		this.mapChange = mapChange;
	}

	/**
	 * Runs in a background thread so listing the cache does not block startup. Files older than
	 * the interval in hours are deleted: 24 gives 86,400,000 ms. Only names that parse as a number
	 * after removing "-" and ".png" are deleted.
	 */
	private void updateCache() {
		if ( !Settings.getInstance().isUpdateCache() ) {return;}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<File> files = new ArrayList<File>();
				FileTools.listCache(Settings.getInstance().getCacheUrl(),files);
				for ( int i = 0; i < files.size(); i++ ) {
					long diff = new Date().getTime() - files.get(i).lastModified();
					if ( diff > Settings.getInstance().getUpdateInterval()*60*60*1000 ) {
						String name = files.get(i).getName();
						name = name.replace("-", "");
						name = name.replace(".png", "");
						try { Long.valueOf(name);
						files.get(i).delete();
						} catch ( NumberFormatException e ) {
							// not a tile file name, keep it
						}

					}
				}
			}

		} );
		thread.start();
	}

	/**
	 * @return first tile we are rendering on the screen
	 */
	public static MapTile firstTile(){
		return FIRST_TILE;
	}
	
	/**
	 * @return screen position of the point, or the point itself if there is no first tile
	 */
	public static Point2D setCoordinatePosition(Point2D point) {
		if(FIRST_TILE==null) return point;
		
		// first tiles possition
		int pX = (int)FIRST_TILE.getPosX();
		int pY = (int)FIRST_TILE.getPosY();
		
		int mX = FIRST_TILE.getMapX();
		int mY = FIRST_TILE.getMapY();

		int z = FIRST_TILE.getLevel();
		
	 	// Uses FIRST_TILE's level, not posZ. Each whole tile of distance from the first tile adds
	 	// 256 px before the in-tile offset.
	 	int mapX = Tools.gpsToMapX(point.getY(), z);
	 	int x = pX + (mapX - mX) * 256 + Tools.getPixelsX(point.getY(), mapX, 256,z);
	 	
		int mapY = Tools.gpsToMapY(point.getX(), z);
	 	int y = pY + (mapY - mY) * 256 + Tools.getPixelsY(point.getX(), mapY, 256,z);
	 	return new Point2D.Double(x,y);
	}

	/**
	 * Sets the screen position of c; does nothing if there is no first tile
	 */
	public static void setCoordinatePosition(Coordinates c) {
		if(FIRST_TILE==null) return;
		
		int pX = (int)FIRST_TILE.getPosX();
		int pY = (int)FIRST_TILE.getPosY();
		
		int mX = FIRST_TILE.getMapX();
		int mY = FIRST_TILE.getMapY();

		int z = FIRST_TILE.getLevel();
		
	 	int mapX = Tools.gpsToMapX(c.getLon(), z);
	 	int x = pX + (mapX - mX) * 256 + Tools.getPixelsX(c.getLon(), mapX, 256,z);
	 	int mapY = Tools.gpsToMapY(c.getLat(), z);
	 	int y = pY + (mapY - mY) * 256 + Tools.getPixelsY(c.getLat(), mapY, 256,z);
	 	
	 	c.setX(x);
	 	c.setY(y);
	 	
	}
	
	public static Coordinates setCoordinateToXY(int x, int y) {
		return new Coordinates(x,y);
	}

	/**
	 * Marks c as outside the map, then sets its screen position if there is a first tile
	 */
	public static void setCoordinatePosition(Coordinates c, boolean check) {
		c.setX(Integer.MIN_VALUE);
		setCoordinatePosition(c);
	}

	/**
	  * @return tileChangeFlag , false when no new tiles were loaded
	 */
	public boolean isTileChangeFlag() {
		return tileChangeFlag;
	}

	/**
	  * @param set tileChangeFlag
	 */
	public void setTileChangeFlag( boolean tileChangeFlag ) {
		this.tileChangeFlag = tileChangeFlag;
	}

	/**
	  * @return wasDrag, true when you we draging map
	 */
	public boolean isWasDrag() {
		return wasDrag;
	}

	/**
	  * @return array of tiles
	 */
	public ArrayList<MapTile> getTiles() {
		return tiles;
	}

	/**
	  * @param tiles new array of tiles
	 */
	public void setTiles( ArrayList<MapTile> tiles ) {
		this.tiles = tiles;
	}

	/**
	  * @return initialased mOverlay
	 */
	public MapOverlay getmOverlay() {
		return mOverlay;
	}

	/**
	  * @param new initialased mOverlay
	 */
	public void setmOverlay( MapOverlay mOverlay ) {
		this.mOverlay = mOverlay;
	}

	public ZoomMenu getMenu() {
		return menu;
	}

	private ZoomMenu menu;
	
	private int[] lastActPos;

	private GISAnimator mAnimator;
	
}
