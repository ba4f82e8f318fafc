/*
 * Looks up a firewall name in an XML list of known firewalls and returns a new Firewall that
 * carries a status code, a link and a resource for that name. The list is parsed once into the
 * static wldoc and reused by every later lookup, until the two-argument isWhitelisted changes the
 * path and clears the cache. Each firewall node's name holds one or more aliases separated by
 * FW_NAME_DELIM, and each alias is compared using VERIFICATION_TYPE. The first matching node
 * supplies the result; if none matches, the document-wide defaults are used with NOT_FOUND.
 * getLink passes the stored link through the shared FirewallXMLFilter and checks it over the
 * network before returning it.
 */
package com.quatelin.net;

import com.quatelin.lang.Language;
import com.quatelin.types.Types;
import com.quatelin.xml.SimpleDocument;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * A Utility that checks a firewalls.xml file for a known firewall<br>
 * Sample usage:<br>
 * <pre>
 * {@code
 *      String firewallName = "BlueCoat";
 *      Firewall fwall = Firewall.isWhitelisted(firewallName);
 * 
 *      switch (fwall.getStatus()) {
 *      case Firewall.WHITELISTED:
 *          System.out.println(firewallName + " - Whitelisted");
 *          break;
 *      case Firewall.NOT_FOUND:
 *          System.out.println(firewallName + " - Not Found");
 *          break;
 *      case Firewall.UNKNOWN:
 *          System.out.println(firewallName + " - Unknown");
 *          break;
 *      case Firewall.NOT_WHITELISTED_OK:
 *      case Firewall.NOT_WHITELISTED_ISSUES:
 *          System.out.println(firewallName + " - Not Whitelisted");
 *          break;
 *      }
 * }
 * </pre>
 */
public class Firewall {
    /**
     * These codes mirror the integers read from an entry's status node; because the value is
     * parsed with Integer.parseInt, a number outside 0..4 is stored unchanged.
     */
    public static final int WHITELISTED = 0;  // The firewall is known and enabled
    public static final int NOT_WHITELISTED_OK = 1;  // The firewall is known, and not enabled, but working well 
    public static final int NOT_WHITELISTED_ISSUES = 2; // The firewall is known, and not enabled, with issues
    public static final int UNKNOWN = 3; // The firewall is known, but does not have an enabled status
    public static final int NOT_FOUND = 4; // The firewall is not known
    
    /**
     * The search type used to verify if a firewall is currently Whitelisted<br>
     * Search Types include EXACT, CONTAINS, EXACT_NOCASE<br>
     * By default this is equal to SearchType.CONTAINS<br>
     */
    public static Types.SearchType VERIFICATION_TYPE = Types.SearchType.CONTAINS;
    /**
     * Paths handed to SimpleDocument: FW_NAME_NODE, FW_STATUS, FW_LINK and FW_RES are read from
     * each firewall node, while FW_DELIM, DEFAULT_LINK and DEFAULT_RESOURCE are read from the
     * whole document.
     */
    private static final String FW_NAME_NODE = "firewall.name";
    private static final String FW_STATUS = "status";
    private static final String FW_NODE = "firewall";
    private static final String FW_LINK = "link";
    private static final String FW_RES = "resource"; 
    private static final String FW_DELIM = "name_delimeter";
    private static final String DEFAULT_LINK = "default_link";
    private static final String DEFAULT_RESOURCE = "default_resource";
    /**
     * Separator between aliases in one name node, for example "Alpha::Beta" gives "Alpha" and
     * "Beta"; a non-empty name_delimeter in the document replaces it on every lookup, and the
     * replacement stays for later calls because the field is static.
     */
    private static String FW_NAME_DELIM = "::";
    
    /** The location of the white list file **/
    private static String WL_FILE = "/data/firewalls.xml";
    /**
     * Null means the list has not been parsed yet, or was discarded by the two-argument
     * isWhitelisted, so the next lookup reparses WL_FILE.
     */
    private static SimpleDocument wldoc = null;
    /**
     * One filter instance is shared by every Firewall for building links in getLink.
     */
    private static FirewallXMLFilter filter = new FirewallXMLFilter();
    
    /**
     * A Firewall built outside isWhitelisted starts as NOT_FOUND with empty strings.
     */
    private int status = NOT_FOUND;
    private String link = "";
    private String name = "";
    private String resource = "";
    
    /**
     * Overrides the default firewall.xml file with a custom provided list<br>
     * 
     * @param list
     *           The location to a provided file or resource specifying a list of known firewall applications<br>
     *           This file must be in XML format and match the default firewall.xml file for the algorithm work correctly
     * @param name
     *           The name of the firewall to check against the list<br>
     *           
     * @throws Exception
     **/
    public static Firewall isWhitelisted(String list, String name) throws Exception {
        // The new path persists, so later single-argument calls also search this list.
        WL_FILE = list;
        wldoc = null;
        return isWhitelisted(name);
    }
    
    /** 
     * Checks if a firewall application is either NOT KNOWN, KNOWN but NOT WHITE LISTED, or KNOWN and WHITE LISTED<br>
     * 
     * @param name
     *          The name of the firewall application to check<br>
     * 
     * @throws Exception
     **/
    public static Firewall isWhitelisted(String name) throws Exception {
        // The path is tried first as a classpath resource relative to this class, with a leading
        // slash meaning the classpath root, and then as a file-system path; if neither exists,
        // FileInputStream throws and wldoc stays null.
        if (wldoc == null) {
            InputStream in = Firewall.class.getResourceAsStream(WL_FILE);
            if (in == null) in = new FileInputStream(WL_FILE);
            wldoc = new SimpleDocument(in);
            in.close();
        }
        
        // Read on every call, so a document that defines its own separator overrides the default
        // before any names are split.
        String delim = wldoc.getFirst(FW_DELIM);
        if (delim != null && !delim.isEmpty()) FW_NAME_DELIM = delim;
        
        // The result keeps the caller's original spelling, while the local name is lower-cased and
        // trimmed for the comparisons; a null name throws NullPointerException at the toLowerCase
        // call.
        Firewall fwall = new Firewall();
        fwall.setName(name);
        
        name = name.toLowerCase().trim();
        boolean found = false;
        
        // Reset before each scan because the same parsed document serves every lookup.
        wldoc.resetCursor();
        for (SimpleDocument fnode : wldoc.getNodes(FW_NODE)) {
            String fwName = fnode.getFirst(FW_NAME_NODE);
                
            if (fwName != null) {
                // String.split treats the separator as a regular expression, so a delimiter from
                // the document that contains regex characters is interpreted as a pattern.
                String[] names = fwName.split(FW_NAME_DELIM);
                
                for (String s : names) {
                    boolean verbFound;
                    s = s.trim();
            
                    switch (VERIFICATION_TYPE) {
                    case EXACT:
                        // EXACT is the only mode that compares the caller's original casing; the
                        // name is only trimmed.
                        verbFound = fwall.getName().trim().equals(s);
                        break;
                    case EXACT_NOCASE:
                        verbFound = name.equalsIgnoreCase(s);
                        break;
                    default:
                        s = s.toLowerCase();
                        // Containment in either direction: the query "alpha firewall" matches the
                        // alias "Alpha", and the query "alp" also matches it; an empty query name
                        // matches the first alias examined, since every string contains "".
                        verbFound = (name.indexOf(s) != -1 || s.indexOf(name) != -1);
                        break;
                    }
                    
                    if (verbFound) {
                        try {
                            // A missing or non-numeric status makes parseInt throw, and the entry
                            // is then reported as UNKNOWN instead of failing the lookup.
                            fwall.setStatus(Integer.parseInt(
                                    fnode.getFirst(FW_STATUS)));
                        }
                        catch (Exception e) { 
                            fwall.setStatus(UNKNOWN);
                        }
                        
                        // Link and resource come from the matching node and may be null when that
                        // node lacks them.
                        fwall.setLink(fnode.getFirst(FW_LINK));
                        fwall.setResource(fnode.getFirst(FW_RES));
                        found = true;
                        // Leaves the alias loop only; the found check below then stops the node
                        // loop.
                        break;
                    }
                }
            }
            
            // The first matching entry counts
            if (found) break;
        }
        
        // No alias matched, so the document-level default link and resource are used.
        if (!found) {
            fwall.setStatus(NOT_FOUND);
            fwall.setLink(wldoc.getFirst(DEFAULT_LINK));
            fwall.setResource(wldoc.getFirst(DEFAULT_RESOURCE));
        }
        
        return fwall;
    }
    
    public int getStatus() {
        return status;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * The link is filtered with the current language and probed with isFileAvailable; anything but
     * HTTP 200 switches to the failsafe language. Each call makes a network request. A null link
     * or a malformed URL lands in the catch, which returns the raw stored link.
     */
    public String getLink() {
        String link;
        
        try {
            if (NetworkManager.getInstance().isFileAvailable(new URL(filter.filter(this.link))))
                link = filter.filter(this.link);
            else link = filter.filter(this.link, Language.getFailsafeLanguage());
            }
        catch (Exception e) {
            link = this.link;
        }
        
        return link;
    }
    
    public String getResource() {
        return resource;
    }
    
    @Override
    public String toString() {
        // Returns the name exactly as it was passed to isWhitelisted.
        return getName();
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setName(String name) {
        this.name = name;
    }
   
    public void setLink(String link) {
        this.link = link;
    }
    
    public void setResource(String res) {
        resource = res;
    }
}
