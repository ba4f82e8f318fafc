/*
 * Replaces a language placeholder in text with an ISO language code. The placeholder is "ISO"
 * wrapped on both sides by the base class's getTag() value, and it is built on the first call to
 * filter. With no language argument, the current Language is used, and the text is returned
 * unchanged when no language is known.
 */
package com.quatelin.net;

import com.quatelin.lang.Language;
import com.quatelin.xml.ResultFilter;

/**
 * A Utility to filter proprietary XML tags for dynamic resources when detecting firewalls in a user's network<br> 
 */
public class FirewallXMLFilter extends ResultFilter {
    /**
     * Null until updateReferences runs, which filter triggers on its first use.
     */
    private String ISO_CODE = null;
        
    @Override
    public String filter(String in) {
        return filter(in, null);
    }
    
    /**
     * Filters XML tags in order to appropriately derive reference links to current user config data<br>
     * For example, provides the ability to generate links with country/language specific information<br>
     * 
     * @param in
     *          The input XML content containing proprietary tags<br>
     *          
     * @param lang
     *          The ISO Language code to insert; if null, the current language is used
     * 
     * @return output
     *          The XML content with the appropriate tags rewritten<br>
     **/
    public String filter(String in, String lang) {
        String out = in;
        
        if (ISO_CODE == null) updateReferences();
        
        if (out != null) {
            if (lang == null) {
                lang = Language.getLanguage();
                // Without any language, the input is returned as is rather than with an empty
                // replacement.
                if (lang == null) return out;
            }
        
            // replaceAll treats ISO_CODE as a regex and lang as a replacement string, so every
            // occurrence is rewritten; for example, if getTag() returned "%", then "a/%ISO%/b"
            // with "en" becomes "a/en/b".
            out = out.replaceAll(ISO_CODE, lang);
        }
        
        return out;
    }

    @Override
    protected void updateReferences() {
        ISO_CODE = getTag() + "ISO" + getTag();
    }
}
