/*
 * Fetches map tile images, either through a pool of DownloadThread workers that split one tile
 * list between them or through static helpers that read a cached PNG or download one. Tiles are
 * addressed by a "z;x;y" key; generateUrl turns a key into a request URL, either a WMS bounding
 * box or a filled ${z}/${x}/${y} template, and exportImageDownload tries the cache via
 * getImageFromFile before it downloads. The worker list is shared state: initThreads stops the old
 * workers, builds new ones and starts them, and setTiles must only be called after that.
 */
package DorraTro.map;

import TormeTra.Settings;

import DorraTro.tools.Coordinates;
import DorraTro.tools.DrawTools;
import DorraTro.tools.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/*
 * This class initialize multithread download of tiles
 */
public class ImageFactory
{
    /**
     * Null until initThreads runs, and replaced on each later call to it.
     */
    private ArrayList<DownloadThread> threads = null;

    
    /*
     * GETTERS AND SETTERS
     */
    public ArrayList<DownloadThread> getThreads()
    {
        return this.threads;
    }


    /**
     * start download of selected tiles
     * @param tiles
     */
    public void initThreads(ArrayList<MapTile> tiles)
    {
        // Workers from the previous call are asked to stop before their list is replaced.
        this.resetThreads();
        
        int start = 0;
        int end = 0;
        
        // Each thread gets this many tiles and the last one also the rest, e.g. 60 tiles and 7
        // threads give ranges 0-8, ..., 40-48 and 48-60.
        int part = tiles.size()/Settings.getInstance().getThreads(); //divide on parts

        
        this.threads = new ArrayList<DownloadThread>();
        
        for(int i = 0; i<Settings.getInstance().getThreads(); i++)
        {
            start = end;
            // The last thread's end is the list size, so the remainder of the division is not
            // lost; every thread gets the same list and only the index range differs.
            end = i == Settings.getInstance().getThreads() - 1 ? tiles.size() : start + part;
           
            this.threads.add(new DownloadThread(tiles, start, end, null));
        }
        
        this.startThreads();
    }
    
    /**
     * send tiles to threads for download
     * @param tiles
     */
    public void setTiles(ArrayList<MapTile> tiles)
    {
        // Loops over the configured thread count, not the list size, so initThreads must have run
        // first with the same setting.
        for(int i=0;i<Settings.getInstance().getThreads();i++) //add tiles to download list
        {
          this.threads.get(i).setTiles(tiles);
        }
    }
    

    
    public void setImages(ArrayList<MapTile> tiles, int posZ)
    {
    }
    
    /**
     * safely stop all thread
     */
    public void resetThreads()
    {
        // Nothing to stop before the first initThreads call.
        if(this.threads == null || this.threads.isEmpty())
        {
            return ;
        }
        
        for(int i=0; i<this.threads.size(); i++)
        {
            if(this.threads.get(i).isAlive())
            {
                // This only requests the stop; the method returns without waiting for the threads
                // to finish.
                this.threads.get(i).stopThread();
            }
        }    
    }
    
   /**
    * start threads
    */
    public void startThreads()
    {
        for(int i=0; i<this.threads.size(); i++)
        {
            try
            {
                // A Thread can be started only once; a second start throws, and the empty catch
                // lets the remaining threads still start.
                this.threads.get(i).start();
            }
            catch(Exception e)
            {

            }
        } 
    }
    
        /**
         * Downloads one fixed tile at level 15 on a background thread and stores it in the layer;
         * the caller returns at once, and the image arrives later, or not at all if the request
         * fails.
         */
        public static void setMapImg(final Layer layer)
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                int level = 15;
                int mapX = 18138;
                int mapY = 11246;
                String imageUrl = "";
                
                Tools tools = new Tools(level);
                
                if(layer.getMapType().equals("WMS"))
                {
                    //actual zoom size
                    tools.setZoom(level);
                    
                    Coordinates c1 = tools.XYToLatLon(mapX, mapY);
                    Coordinates c2 = tools.XYToLatLon(mapX+1, mapY+1);
 
                    // Bounding box from the tile's top-left corner c1 and the next tile's corner
                    // c2, appended to the layer's link in the order c2 lat, c1 lon, c1 lat, c2
                    // lon.
                    imageUrl = layer.getLink() + c2.getLat()+ "," + c1.getLon()+","+c1.getLat()+","+c2.getLon();
                }
                else
                {
                    // Template layers: for example a link ending "${z}/${x}/${y}.png" becomes one
                    // ending "15/18138/11246.png".
                    imageUrl = layer.getLink().replace("${z}", String.valueOf(level));
                    imageUrl = imageUrl.replace("${x}", String.valueOf(mapX));
                    imageUrl = imageUrl.replace("${y}", String.valueOf(mapY));
                }   
                try
                {
                    //download image from internet
                    URL url = new URL(imageUrl);
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11" );
                    
                    // Only layers whose name contains this marker also get a Referer header.
                    if(layer.getName().contains("MapyCZ"))
                    {
                        connection.setRequestProperty("Referer", "https://mapy.cz/");
                    }
                    
                    BufferedImage img;
                    try (InputStream is = connection.getInputStream())
                    {
                        img = ImageIO.read(is);
                    }
                    
                    // ImageIO.read returns null when no reader can decode the stream; the layer's
                    // image is then left unchanged.
                    if(img != null)
                    {       
                        //write the image into layer
                        layer.setImg(img);
                    }
   
                    url = null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }                
            }
        });
        t.start();        
    }    
    
    /**
     * Returns the tile for a "z;x;y" key, from the cache if it is there and otherwise downloaded,
     * or null if both fail. Grey conversion follows the singleton Settings, not the settings
     * argument, which is only used for the cache path. Downloaded images are not written to the
     * cache here.
     */
    public static BufferedImage exportImageDownload(String key, Layer layer, Settings settings)
    {
        BufferedImage bf = ImageFactory.getImageFromFile(key, layer, settings);
        
        if(bf == null)
        {
            try
            {          

                //download image from internet
                URL url = new URL(generateUrl(key, layer));
                URLConnection connection = url.openConnection();
                connection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11" );
                try (InputStream is = connection.getInputStream())
                {
                    bf = ImageIO.read(is);
                }
            }
            catch(Exception e)
            {
               // Any exception, including a malformed URL, is printed and bf stays null.
               e.printStackTrace();
            } 

        }
        
        if(bf != null && Settings.getInstance().isGrey())
        {
            bf = DrawTools.imgToGrey(bf);
        }        
    
        return bf;
    }    
    
     /**
     * Get image from file
     * @param key
     * @param layer
     * @param settings
     * @return 
     */
    public static BufferedImage getImageFromFile(String key,Layer layer,Settings settings)
    {
        // The key must hold three integers separated by semicolons: zoom, x, y.
        String[] keys = key.split(";");

        String dirUrl = settings.getCacheUrl() +"/"+ layer.getDir()+"/";
        File directory = new File(dirUrl);

        if(directory.exists())
        {
            // Integer.valueOf normalises each part, so the key "15;018138;11246" maps to the file
            // "15-18138-11246.png".
            File f = new File(dirUrl + Integer.valueOf(keys[0]) + "-" + Integer.valueOf(keys[1]) + "-" + Integer.valueOf(keys[2])+ ".png");

            if(f.exists())
            {
                try
                {
                    return ImageIO.read(f);
                }
                catch(IOException e)
                {
                   e.printStackTrace();
                }          
            }
        }
        
        // Reached when the directory or the file is missing, or reading failed.
        return null;
    }
    
    
    
    /**
     * Generate URL for layer and key
     * @param key
     * @param layer
     * @return 
     */
    public static String generateUrl(String key, Layer layer)
    {
        String url = "";
        String[] keys = key.split(";");
        
        
        // Same URL rules as setMapImg, but zoom, x and y come from the key.
        if(layer.getMapType().equals("WMS"))
        {
            Tools tools = new Tools();
            // The zoom is set from the key before converting, so XYToLatLon works at that level.
            tools.setZoom(Integer.valueOf(keys[0])) ;

            Coordinates c1 = tools.XYToLatLon(Integer.valueOf(keys[1]), Integer.valueOf(keys[2]));
            Coordinates c2 = tools.XYToLatLon(Integer.valueOf(keys[1])+1, Integer.valueOf(keys[2])+1);

            url = layer.getLink() + c2.getLat()+ "," + c1.getLon()+","+c1.getLat()+","+c2.getLon();
        }
        else
        {
            url = layer.getLink().replace("${z}", String.valueOf(Integer.valueOf(keys[0])));
            url = url.replace("${x}", String.valueOf(Integer.valueOf(keys[1])));
            url = url.replace("${y}", String.valueOf(Integer.valueOf(keys[2])));
        }
        
        return url;
    }    
    
    
    /**
     * Downloads a tile from a fixed template layer without using the cache; returns null on any IO
     * failure or on data that cannot be decoded.
     */
    public static BufferedImage getImg(int x, int y, int z, Settings s)
    {
        BufferedImage img;

        Layer tmpL = new Layer("tmp", "https://mapserver.mapy.cz/turist-m/${z}-${x}-${y}", "WMTS", " ", " ");

        
        // The key is built in z;x;y order to match what generateUrl splits.
        String imageUrl = ImageFactory.generateUrl(z + ";" + x + ";"+ y, tmpL);
        try
        {
            //download image from internet
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11" );
            
            // The Referer header is always sent here, unlike in setMapImg, which checks the layer
            // name first.
            connection.setRequestProperty ( "Referer", "https://mapy.cz/" );


            try (InputStream is = connection.getInputStream())
            {
                img = ImageIO.read(is);
            }

            if(img == null) //no image in layer for specific map position
            {
                return null;
            }

            url = null;

            return img;

        }
        catch(IOException e)
        {
            return null;
        }     
    }
}
