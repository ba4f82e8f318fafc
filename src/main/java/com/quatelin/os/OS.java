/*
 * Detects the running platform once, in the static initializer, and publishes it through static
 * fields and a single OS instance returned by getInstance. Android is recognised first from the VM
 * or runtime name, before os.name is consulted; otherwise the lowercased os.name is matched
 * against windows, mac and linux in that order. Desktop platforms get a PcOS instance and
 * user.home as the user base path, while Android and unrecognised systems leave both paths null.
 */
package com.quatelin.os;

import com.quatelin.mobile.os.MobileOS;
import com.quatelin.os.mac.MacUtils;
import com.quatelin.os.windows.WinUtils;

import java.io.File;

public abstract class OS {
    //System Constants
    public static enum OSType {
	WINDOWS,
	MAC,
	LINUX,
	ANDROID,
	UNKNOWN
    }
    
    //System Variables
    public static OSType name = null;
    public static File userBasePath = null;
    public static File programDataPath = null;
    
    //Methods
    abstract public SystemHardware getSystemHardware() throws Exception;
    
    abstract public boolean shutDown();
    
    abstract public boolean reboot();
    
    //Instance Variable
    private static OS os = null;
    
    //Static Block
    static {
	String vmName = System.getProperty("java.vm.name"); 
	String jrName = System.getProperty("java.runtime.name");
	// Only os.name is used without a null check; the VM and runtime names are checked for null
	// below.
	String osName = System.getProperty("os.name").toLowerCase(); 
	if ((vmName != null && vmName.toLowerCase().indexOf("dalvik") != -1) || 
		((jrName != null && jrName.toLowerCase().indexOf("android") != -1))) {
	    os = new MobileOS();
	    
	    name = OSType.ANDROID;
	    programDataPath = null;
	    userBasePath = null;
	} else if (osName.indexOf("windows") != -1) {
	    os = new PcOS();
	    
	    name = OSType.WINDOWS;
	    programDataPath = new File(WinUtils.getProgramFilesDir());
	    userBasePath = new File(System.getProperty("user.home"));
	} else if (osName.indexOf("mac") != -1) {
	    os = new PcOS();
	    
	    name = OSType.MAC;
	    programDataPath = MacUtils.getPublicDir();
	    userBasePath = new File(System.getProperty("user.home"));
	} else if (osName.indexOf("linux") != -1) {
	    os = new PcOS();
	    
	    name = OSType.LINUX;
	    programDataPath = MacUtils.getPublicDir();
	    userBasePath = new File(System.getProperty("user.home"));
	} else {
	    os = null;
	    
	    name = OSType.UNKNOWN;
	    programDataPath = null;
	    userBasePath = null;
	}
    }
   
    /**
     * Returns the instance chosen at class load, which is null when the platform was UNKNOWN, so
     * callers must check before use.
     */
    public static OS getInstance() { return os; }
}
