/*
 * Collects general helpers for random hash data, memory figures, random permutations and copying.
 * The copy helpers all go through streamCopy, which moves 2048-byte chunks until end of stream and
 * flushes the output in a finally block but closes nothing. fileCopy and resourceCopy open and
 * close their own streams around it. resourceCopy first compares an existing destination with the
 * resource by MD5 and skips the copy when they match.
 */
package com.quatelin.utils;

import com.quatelin.crypto.Cryptography;
import com.quatelin.crypto.HashType;
import com.quatelin.gui.UpdateableObject;
import com.quatelin.io.VerifiableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

public class Utils {

	private static final int BUFFER = 2048;
    
	public static String getRandomData() {
		Random rnd = new Random();
		// Scales the current time by the ratio of two random ints and returns the MD5 hash of the
		// resulting number's decimal text.
		return Cryptography.getHash(HashType.MD5, Long.toString(Math.abs(new Date().getTime()*rnd.nextInt(Integer.MAX_VALUE))/rnd.nextInt(Integer.MAX_VALUE)));
	}
	
	public static long availableMemory() {
		
		// Requests a collection first so that the figure leaves out memory that can be reclaimed.
		freeMemory();
		
		Runtime r = Runtime.getRuntime();
		
		// Headroom up to the heap limit is the maximum minus the part of the current heap in use:
		// for example, max 512 MB, total 256 MB and free 100 MB give 356 MB.
		return r.maxMemory() - (r.totalMemory() - r.freeMemory());
	}
	
	public static void freeMemory() {
		Runtime r = Runtime.getRuntime();
		r.gc();
	}
	
	public static Vector<Integer> createRandomSequence(int limit) {
		Vector<Integer> randomSequence = new Vector<Integer>(limit);
		Random generator = new Random();
		
		for (int i=0;i<limit;i++) {
			int rnd = generator.nextInt(limit);
			// Redraws until an unused value appears, so the result is a permutation of 0 to
			// limit-1; the draws take longer as the vector fills.
			while (randomSequence.contains(rnd)) {
				rnd = generator.nextInt(limit);
			}
			randomSequence.add(rnd);
		}
		return randomSequence;
	}
	
	public static void streamCopy(InputStream in, OutputStream out) throws Exception {
		streamCopy(in, out, null);
	}

	/**
	 * update receives the running byte total after each chunk; with full reads, a 5000-byte stream
	 * reports 2048, then 4096, then 5000.
	 */
	public static void streamCopy(InputStream in, OutputStream out, UpdateableObject update) throws Exception {
		int len;
        try {
            byte[] buffer = new byte[BUFFER];
            int value = 0;
            
            if (update == null) {
                while (true) {
                    len = in.read(buffer);
            		if (len == -1) break;
                    out.write(buffer, 0, len);
                }
            } else {
                while (true) {
                	len = in.read(buffer);
                	if (len == -1) break;
                    out.write(buffer, 0, len);
                    value += len;
                    update.setValue(value);
                }
            }
        } finally {
            // Flushes even when a read or write throws, but leaves both streams open for the
            // caller to close.
            if (out != null) {
                out.flush();
            }
		}
	}

	public static void streamCopy(ObjectInput in, OutputStream out) throws Exception {
		streamCopy(in, out, null);
	}

	/**
	 * Uses the same loop as the InputStream version, for ObjectInput sources.
	 */
	public static void streamCopy(ObjectInput in, OutputStream out, UpdateableObject update) throws Exception {
		int len;
        try {
            byte[] buffer = new byte[BUFFER];
            int value = 0;
            
            if (update == null) {
                while (true) {
                    len = in.read(buffer);
            		if (len == -1) break;
                    out.write(buffer, 0, len);
                }
            } else {
                while (true) {
                	len = in.read(buffer);
                	if (len == -1) break;
                    out.write(buffer, 0, len);
                    value += len;
                    update.setValue(value);
                }
            }
        } finally {
            if (out != null) {
                out.flush();
            }
		}
	}

	public static void fileCopy(File src, File dest) throws Exception {
		//Check if source and destination are the same.  
		if (!src.getPath().equalsIgnoreCase(dest.getPath())) {
			InputStream in = new FileInputStream(src);
		    OutputStream out = null;
		    try {
		    	out = new FileOutputStream(dest);
		    	streamCopy(in, out);
		    	out.flush();
		    } finally {
		    	if (out != null) out.close();
		    	in.close();
		    }
		}
	}

	public static void resourceCopy(URL resource, File dest) throws Exception {
		OutputStream out = null;
		InputStream in = null;

		try {

			if (dest.exists()) {
				in = resource.openStream();
				// Hashes the resource and lets the VerifiableDataObject compare that hash with
				// dest; on a match the method returns without rewriting the file.
				VerifiableDataObject newFile = new VerifiableDataObject(dest);
				newFile.setComparativeHash(Cryptography.getHash(HashType.MD5, in));
				
				in.close(); 
				
				// existing file already matches the resource
				if (newFile.verify()) {
					return; 
				} else {
					dest.delete();
				}
			}
			
			in = resource.openStream();
			// The resource is opened again because the hashing pass used up the first stream.
			out = new FileOutputStream(dest);
		    streamCopy(in, out);
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		    if (in != null) in.close();
		}
	}
	
	
    public static void listSystemProperties() {
        Properties props = System.getProperties();
        // Prints each property as key = value to standard output.
        for (Object key : props.keySet()) {
            System.out.println(key + " = " + props.getProperty((String)key));
        }
    }
}
