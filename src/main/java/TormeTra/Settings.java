package TormeTra;

import DorraTro.gui.SettingsMenu;
import DorraTro.tools.Tools;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Singleton holding the application settings; values are filled from an ini file by loadSettings
 * and written back by save.
 */
public class Settings {
	
	/* singleton */
	private static Settings single_instance = null;
	
	/* zapnout ukládání dat do cache */
	private boolean caching = true;
	
	/* omezit velikost cache */
	private boolean limitCache = false;
	
	/* kontrola zdali jsou data aktualni */
	private boolean updateCache = false;
	
	/* Maximalni pocet vlaken */
	private int threads = 10;
	
	/* Velikost cache */
	private int cacheSize = 1000;
	
	/* Interval updatu */
	private int updateInterval = 24;
		
	/* Slozka cache */
	private String cacheUrl;	
	
	/* Sirka okna */
	private int appWidth = 0;
	
	/* Vyska okna */
	private int appHeight = 0;
	
	/* Pouzit VSync */
	private boolean VSync = true;
	
	/* Maximalni povolene FPS */
	private int maxFps = 200;
	
	/* Priznak zmeny parametru grafiky */
	private boolean graphicChange = false;
	
	/* Nactena nastaveni */
	private boolean init = false;
	
	/* sede zobrazeni */
	private boolean grey = false;
	
	/* jas [1-normal] */
	private double brightness = 1.2;
	
	/* adresa souboru s obcemi */
	private File obceFileLoc = new File("!Input_files/Obce_20210701.xlsx");
	
	/* adresa sloky s ikonama */
	private File imgLocation = new File("!Input_files/img/");
	
	/* adresa seznamu vrstev */
	private File vrstvyLocation = new File("vrstvy.txt");
	
	/* vychozi slozka */
	private File defaultLocation = new File("!Input_files");	
	
	/* priznak updatu mapy */
	private boolean updateMap = false;
	
	/* schovat ikony */
	private boolean hideIcons = true;
	
	/* zapnout light mode */
	private boolean lightMode = true;
	
	/**
	 * Window size defaults to the default screen's display mode, with 70 px taken off the height.
	 */
	private Settings()
	{
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		appWidth = gd.getDisplayMode().getWidth();
		appHeight = gd.getDisplayMode().getHeight() - 70;
	}
	
	/**
	 * Get singleton.
	 * @return single_instance
	 */
	public static Settings getInstance() 
    { 
        // The instance is created on the first call; every later call returns the same object.
        if (single_instance == null) 
            single_instance = new Settings(); 
  
        return single_instance; 
    } 	
	
	/**
	 * @return cachovani zapnuto/vypnuto
	 */
	public boolean isCaching() {
		return caching;
	}

	/**
	 * @param caching the caching to set
	 */
	public void setCaching(boolean caching) {
		this.caching = caching;
	}

	/**
	 * @return the threads
	 */
	public int getThreads() {
		return threads;
	}

	/**
	 * @param threads the threads to set
	 */
	public void setThreads(int threads) {
		this.threads = threads;
	}
	
	/**
	 * GUI menu nastaveni
	 */
	private SettingsMenu gui;
	
	/**
	 * @return the gui
	 */
	public SettingsMenu getMenu() {
		// The menu is created on first request; showMenu creates it the same way.
		if(gui == null)
			gui = new SettingsMenu();
		return gui;
	}

	/**
	 * @return the limitCache
	 */
	public boolean isLimitCache() {
		return limitCache;
	}

	/**
	 * @param limitCache the limitCache to set
	 */
	public void setLimitCache(boolean limitCache) {
		this.limitCache = limitCache;
	}

	/**
	 * @return the updateCache
	 */
	public boolean isUpdateCache() {
		return updateCache;
	}

	/**
	 * @param updateCache the updateCache to set
	 */
	public void setUpdateCache(boolean updateCache) {
		this.updateCache = updateCache;
	}
	
	/**
	 * Ulozi nastaveni do souboru
	 */
	public void save()
	{
		try {
			FileWriter myWriter = new FileWriter("settings.ini");
			myWriter.write("caching=" + isCaching() + "\n");
			myWriter.write("threads=" + threads + "\n");
			myWriter.write("cache_dir=" + (cacheUrl == null ? "" : cacheUrl) + "\n");
			myWriter.write("limit_cache=" + isLimitCache() + "\n");
			myWriter.write("limit_size=" + cacheSize + "\n");
			myWriter.write("update_cache=" + updateCache  + "\n");
			myWriter.write("update_interval=" + updateInterval  + "\n");
			myWriter.write("max_fps=" + maxFps  + "\n");
			myWriter.write("vsync=" + VSync  + "\n");
			// Width and height are written as at least 600 and 200; e.g. a width of 500 is saved
			// as 600. The fields themselves are not changed.
			myWriter.write("width=" + (appWidth < 600 ? 600 : appWidth) + "\n");
			myWriter.write("height=" + (appHeight < 200 ? 200 : appHeight) + "\n");
			myWriter.write("hideIcons=" + hideIcons  + "\n");
			// The file stores darkTheme, the inverse of lightMode; loadSettings inverts it back.
			myWriter.write("darkTheme=" + !lightMode  + "\n");
			myWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the cacheSize
	 */
	public int getCacheSize() {
		return cacheSize;
	}

	/**
	 *
	 * @param cacheSize the cacheSize to set
	 */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * @return the updateInterval
	 */
	public int getUpdateInterval() {
		return updateInterval;
	}

	/**
	 * @param updateInterval the updateInterval to set
	 */
	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
	}

	/**
	 * @return the cacheUrl
	 */
	public String getCacheUrl() {
		File directory = new File("cache/tiles/");
		
		// Falls back to cache/tiles under the working directory when no directory has been set or
		// it is empty.
		if (cacheUrl != null && !cacheUrl.isEmpty())
		return cacheUrl;
		return directory.getAbsolutePath();
	}
	
	/**
	 * 
	 * @param cacheUrl the cacheUrl to set
	 */
	public void setCacheUrl(String cacheUrl) {
		// The directory is created if it does not exist, and the absolute path is stored, so
		// relative paths are resolved against the working directory at this moment.
		File f=new File(cacheUrl);
		if(!f.exists())
		f.mkdirs();
		this.cacheUrl = f.getAbsolutePath();
	}

	/**
	 * @return the graphicChange
	 */
	public boolean isGraphicChange() {
		return graphicChange;
	}

	/**
	 * @param graphicChange the graphicChange to set
	 */
	public void setGraphicChange(boolean graphicChange) {
		this.graphicChange = graphicChange;
	}

	/**
	 * @return the appWidth
	 */
	public int getAppWidth() {
		return appWidth;
	}

	/**
	 * @param appWidth the appWidth to set
	 */
	public void setAppWidth(int appWidth) {
		// The graphics setters raise graphicChange only when the value actually differs; it is
		// cleared only through setGraphicChange.
		if(this.appWidth != appWidth)
		graphicChange = true;
		this.appWidth = appWidth;
	}

	/**
	 * @return the appHeight
	 */
	public int getAppHeight() {
		return appHeight;
	}

	/**
	 * @param appheight the appHeight to set
	 */
	public void setAppHeight(int appheight) {
		if(appHeight != appheight)
		graphicChange = true;
		appHeight = appheight;
	}

	/**
	 * @return the vSync
	 */
	public boolean isVSync() {
		return VSync;
	}

	/**
	 * @param vSync the vSync to set
	 */
	public void setVSync(boolean vSync) {
		if(VSync != vSync)
		graphicChange = true;
		VSync = vSync;
	}

	/**
	 * @return the maxFps
	 */
	public int getMaxFps() {
		return maxFps;
	}

	/**
	 * @param maxFps the maxFps to set
	 */
	public void setMaxFps(int maxFps) {
		if(this.maxFps != maxFps)
		graphicChange = true;
		this.maxFps = maxFps;
	}

	/**
	 * Refresh menu to actual values
	 */
	public void refreshGui()
	{
		// gui stays null until getMenu or showMenu has been called, so one of them must run first.
		gui.refresh();
	}
	
	/**
	 * Zobrazit menu nastaveni
	 */
	public void showMenu()
	{
		if(gui == null)
		gui = new SettingsMenu();
		gui.refresh();
		gui.setVisible(true);
	}
	
	/**
	 * @return adresa k souboru s obcemi (.xlsx)
	 */
	public File getObceFileLoc() {
		return obceFileLoc;
	}

	/**
	 * Nastavi adresu k souboru s obcemi (.xlsx)
	 * @param obceFileLoc
	 */
	public void setObceFileLoc(File obceFileLoc) {
		this.obceFileLoc = obceFileLoc;
	}

	/**
	 * @return the init
	 */
	public boolean isInit() {
		return init;
	}

	/**
	 * @param init the init to set
	 */
	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * Load settings from file
	 * @return loaded data
	 */
	public static Settings loadSettings()
	{
		return loadSettings(new File("settings.ini"));
	}

	/**
	 * Load settings from file
	 * @return loaded data
	 */
	public static Settings loadSettings(File f) {
		// Values are written into the singleton, and that same object is returned.
		Settings settings = Settings.getInstance();
		
		if(!f.exists())
		{
			Tools.err(f.getAbsolutePath() + " neexistuje!");
			// The fallback looks for settings.ini in place of vrstvy.txt in the layer-list path,
			// i.e. the file next to it.
			f = new File(settings.getVrstvyLocation().getAbsolutePath().replaceFirst("vrstvy.txt", "settings.ini"));
			if(!f.exists())
			{
				Tools.err(f.getAbsolutePath() + " neexistuje!");	
			}	
			else 
			{
				Tools.log("FILE LOADED: "+f.getAbsolutePath());
			}
		}
		else 
		{
			Tools.log("FILE LOADED: "+f.getAbsolutePath());
		}
		// If neither file exists, the reader fails and the outer catch leaves every setting at its
		// current value.
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line=null;
            while ((line=br.readLine()) != null) {
                if(!line.isEmpty()) {
                	// Only the text between the first and second "=" is used as the value. A line
                	// such as "key=" yields one element and is skipped.
                	String[] parts = line.split("=");
                	if(parts.length < 2)
                	{
                		continue;
                	}
                	// Errors are caught per line, so a malformed number skips only that key and
                	// the remaining lines still load.
                	try{
	                	if(parts[0].equals("caching"))
	                	{
	                		// Boolean keys are true only for the exact text "true"; anything else
	                		// sets false.
	                		settings.setCaching(parts[1].equals("true"));
	                	}
	                	else if(parts[0].equals("limit_cache"))
	                	{
	                		settings.setLimitCache(parts[1].equals("true"));
	                	}
	                	else if(parts[0].equals("update_cache"))
	                	{
	                		settings.setUpdateCache(parts[1].equals("true"));
	                	}
	                	else if(parts[0].equals("threads"))
	                	{
	                		settings.setThreads(Integer.parseInt(parts[1]));
	                	}
	                	else if(parts[0].equals("update_interval"))
	                	{
	                		settings.setUpdateInterval(Integer.parseInt(parts[1]));
	                	}
	                	else if(parts[0].equals("limit_size"))
	                	{
	                		settings.setCacheSize(Integer.parseInt(parts[1]));
	                	}
	                	else if(parts[0].equals("cache_dir"))	
	                	{        	
	                		settings.setCacheUrl(parts[1]);
	                	}	
	                	else if(parts[0].equals("vsync"))
	                	{
	                		settings.setVSync(parts[1].equals("true"));
	                	}	 
	                	else if(parts[0].equals("width"))
	                	{
	                		// Width and height go through their setters, so loading values that
	                		// differ from the screen-derived defaults sets graphicChange.
	                		settings.setAppWidth(Integer.parseInt(parts[1]));
	                	}
	                	else if(parts[0].equals("height"))
	                	{
	                		settings.setAppHeight(Integer.parseInt(parts[1]));
	                	}
	                	else if(parts[0].equals("max_fps"))
	                	{
	                		settings.setMaxFps(Integer.parseInt(parts[1]));
	                	}
	                	else if(parts[0].equals("hideIcons"))
	                	{
	                		settings.setHideIcons(parts[1].equals("true"));
	                	}
	                	else if(parts[0].equals("darkTheme"))
	                	{                		
	                		settings.setLightMode(!parts[1].equals("true"));
	                	} 
                	}
                	catch(Exception e)
                	{
                		System.out.println(e);
                	}
                }
			}
                  
            br.close();
        } 
        catch (Exception e) 
        { 
            System.out.println(e); 
        } 
		return settings;
	}

	/**
	 * Naloaduje nastaveni
	 */
	public static void init()
	{
		// Loading runs only once; later calls return immediately. Calling loadSettings directly
		// bypasses this flag.
		if(Settings.getInstance().isInit())
		{
			return;
		}		
		// The return value is the singleton itself, so it is not needed here.
		Settings.loadSettings();			
		Settings.getInstance().setInit(true);
	}

	/**
	 * @return the img_location
	 */
	public File getImgLocation() {
		return imgLocation;
	}

	/**
	 * @param img_location the img_location to set
	 */
	public void setImgLocation(File img_location) {
		this.imgLocation = img_location;
	}

	/**
	 * @return the vrstvy_location
	 */
	public File getVrstvyLocation() {
		return vrstvyLocation;
	}

	/**
	 * @param vrstvy_location the vrstvy_location to set
	 */
	public void setVrstvyLocation(File vrstvy_location) {
		this.vrstvyLocation = vrstvy_location;
	}

	/**
	 * @return the grey
	 */
	public boolean isGrey() {
		return grey;
	}

	/**
	 * @return the brightness
	 */
	public double getBrightness() {
		return brightness;
	}

	/**
	 * @param isGrey the grey to set
	 */
	public void setGrey(boolean isGrey) {
		this.grey = isGrey;
	}

	/**
	 * @param brightness the brightness to set
	 */
	public void setBrightness(double brightness) {
		this.brightness = brightness;
	}

	/**
	 * @return the updateMap
	 */
	public boolean isUpdateMap() {
		return updateMap;
	}

	/**
	 * @param updateMap the updateMap to set
	 */
	public void setUpdateMap(boolean updateMap) {
		this.updateMap = updateMap;
	}

	/**
	 * @return the hideIcons
	 */
	public boolean isHideIcons() {
		return hideIcons;
	}

	/**
	 * @param hideIcons the hideIcons to set
	 */
	public void setHideIcons(boolean hideIcons) {
		this.hideIcons = hideIcons;
	}

	/**
	 * @return the lightMode
	 */
	public boolean isLightMode() {
		return lightMode;
	}

	/**
	 * @param lightMode the lightMode to set
	 */
	public void setLightMode(boolean lightMode) {
		this.lightMode = lightMode;
	}

	/**
	 * @return the defaultLocation
	 */
	public File getDefaultLocation() {
		return defaultLocation;
	}

	/**
	 * @param defaultLocation the defaultLocation to set
	 */
	public void setDefaultLocation(File defaultLocation) {
		this.defaultLocation = defaultLocation;
	}	
	

}
