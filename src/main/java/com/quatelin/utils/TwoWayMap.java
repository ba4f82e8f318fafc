package com.quatelin.utils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class TwoWayMap<K, V> extends HashMap<K, V>{

	private static final long serialVersionUID = -2084405339486687089L;
	
	HashMap<V, K> reverseMap = new HashMap<V, K>();

	/**
	 * Returns the new value, not the previous one. The reverse entry for val now points to this
	 * key, and the previous value's reverse entry is dropped.
	 */
	@Override
	public V put(K key, V val) {
		reverseMap.remove(super.put(key, val), key);
		reverseMap.put(val, key);
		
		return val;
	}
	
    public void putAll(Map<? extends K, ? extends V> map) {
    	for (K key : map.keySet()) {
    		reverseMap.remove(get(key), key);
    	}
    	super.putAll(map);
    	
    	for (K key : map.keySet() ) {
    		reverseMap.put(map.get(key), key);
    	}
    }
    
	public V remove(Object key) {
		// the reverse map is keyed by value
		if (containsKey(key)) {
			// This runs before super.remove so that get(key) still yields the value.
			reverseMap.remove(get(key));
		}
		return super.remove(key);
	}
	
	public void clear() {
		super.clear();
		reverseMap.clear();
	}
	
	public K getKey(V value) {
		return reverseMap.get(value);
	}
	
    /**
     * Accepts any AbstractMap. If plain equality fails, it still matches when every entry of the
     * other map exists here, so extra keys here are ignored.
     */
    public boolean equals(Object map) {
    	boolean result = true;
    	
    	if (!(map instanceof AbstractMap)) {
    		result = false;
    	} else {
    		
    		if (!super.equals(map)) {
	
		    	for (Object key : ((AbstractMap)map).keySet()) {
		    		result = this.containsKey(key) && (this.get(key) == null ? ((AbstractMap)map).get(key) == null : this.get(key).equals(((AbstractMap)map).get(key)));
		    		if (!result) {
		    			return false;
		    		}
		    	}
    		}
    	}
    	
    	return result;    
    }
}
